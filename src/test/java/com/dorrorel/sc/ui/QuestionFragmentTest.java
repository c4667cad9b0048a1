/*
 * Drives the question tab against the stub server's questions array. open() loads the first page
 * and keeps its first question, which the answering tests look up on the stub to change or check.
 * The tests cover both tabs with the count badge on the main window, paging across resumes and
 * offline, and answers that are stored, refused, empty or repeated.
 */
package com.dorrorel.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.basic.QuestionInfo;
import com.dorrorel.sc.view.EnhancedListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class QuestionFragmentTest extends TabTest {

    /**
     * Set by open() and read by the answering tests.
     */
    private QuestionInfo first;

    private void open() {
        open(QuestionActivity.class, "ques");
        waitRows(20);
        first = (QuestionInfo) rows().getItem(0);
    }

    /**
     * Null stands for a hidden view, whether INVISIBLE or GONE, so asserting null checks that a
     * field is not shown.
     */
    private String text(View view, int id) {
        View v = view.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    private JsonObject question(String id) {
        for (JsonElement e : server.data().getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count(); i++) ids.add(((QuestionInfo) rows().getItem(i)).getQuestionId());
        return ids;
    }

    /** Answers the question the first row shows. */
    private void answer(String content) {
        clickRow(0, R.id.text_item_answer);
        type(tab, R.id.text_answer_content_et, content);
        click(tab, R.id.text_answer_commit);
    }

    @Test
    public void listsUnansweredAndAnsweredQuestionsWithTheCountBadge() {
        open();
        // The badge sits on the main window, not the tab, and answering one question takes it from
        // 22 to 21.
        assertEquals("22", text(main.getWindow().getDecorView(), R.id.text_question_count));
        View row = rows().getView(0, null, list);
        assertEquals(first.getMsg(), text(row, R.id.text_item_msg));
        // An unanswered row hides the answer content and shows the answer button, and an answered
        // row shows the reverse.
        assertEquals(null, text(row, R.id.text_item_content));
        assertEquals(tab.getString(R.string.text_answer), text(row, R.id.text_item_answer));
        ListAdapter unanswered = rows();
        // chosen while a load-more is under way, the answered tab shows its own first page alone
        list.getFooterView().performClick();
        click(tab, R.id.text_dispose);
        waitUntil(() -> rows() != unanswered);
        assertEquals(20, count());
        QuestionInfo answered = (QuestionInfo) rows().getItem(0);
        row = rows().getView(0, null, list);
        assertEquals(server.data().get("answer").getAsString(), text(row, R.id.text_item_content));
        // The reply line is formatted from the seller's name and the answered question's sale
        // time.
        assertEquals(tab.getString(R.string.text_reply, "张伟", answered.getSaleTime()), text(row, R.id.text_item_sale));
        assertEquals(null, text(row, R.id.text_item_answer));
    }

    @Test
    public void pagingStartsOverOnResumeAndOfflineUsesTheCachedPage() throws Exception {
        open();
        int port = server.port();
        server.stop();
        // Offline, with no second page cached yet, a load-more ends at 20 rows and the no-more
        // footer.
        list.getFooterView().performClick();
        waitUntil(() -> footer().equals(tab.getString(R.string.text_there_is_no_more)));
        assertEquals(20, count());
        server = StubServer.start(port);
        resume();
        list.getFooterView().performClick();
        waitRows(22);
        // The same two rows must come back after each resume, which shows that paging restarts
        // from the first page.
        List<String> more = ids().subList(20, 22);
        resume();
        list.getFooterView().performClick();
        waitRows(22);
        assertEquals(more, ids().subList(20, 22));
        resume();
        // The resume just before this reloaded while online, so the offline load-more that follows
        // must use the second page cached earlier.
        server.stop();
        list.getFooterView().performClick();
        waitRows(22);
        assertEquals(more, ids().subList(20, 22));
    }

    @Test
    public void answerIsStoredAndTheRowGoes() {
        open();
        answer("欢迎到店试驾");
        waitUntil(() -> tab.getString(R.string.text_answer_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("欢迎到店试驾", question(first.getQuestionId()).get("content").getAsString());
        // Looked up again so the checks read the list view the tab holds now, not the one open()
        // found.
        list = (EnhancedListView) tab.findViewById(R.id.listview_enhanced);
        waitRows(20);
        assertFalse(ids().contains(first.getQuestionId()));
        assertEquals("21", text(main.getWindow().getDecorView(), R.id.text_question_count));
    }

    @Test
    public void refusedAnswerArrivingAfterLeavingIsDropped() {
        open();
        // Changing the question's uid so it no longer matches the signed-in seller makes the stub
        // refuse the answer.
        question(first.getQuestionId()).addProperty("uid", "0");
        answer("有现车");
        tab.onBackPressed();
        // Two seconds of wall-clock time let the refusal arrive after the tab is left, and the
        // form must not come back.
        long answered = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertEquals(null, tab.findViewById(R.id.text_answer_commit));
    }

    @Test
    public void emptyOrAlreadyGivenAnswerToasts() {
        open();
        answer(" ");
        // A blank answer toasts at once, with no wait for the server.
        assertEquals(tab.getString(R.string.text_input_answer_content), ShadowToast.getTextOfLatestToast());
        question(first.getQuestionId()).addProperty("handled", 1);
        type(tab, R.id.text_answer_content_et, "有现车");
        click(tab, R.id.text_answer_commit);
        waitUntil(() -> tab.getString(R.string.text_answer_alread).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, tab.findViewById(R.id.text_answer_commit));
        assertEquals("", question(first.getQuestionId()).get("content").getAsString());
    }
}
