/*
 * Stores JSON strings as files under a cache directory, one file per key, named by the MD5 of the
 * key and optionally placed in a named subfolder. The cache root is external storage when it is
 * mounted, and otherwise the app's internal cache directory from MyApplication. Reads, writes and
 * single deletes hold one static lock, so they do not interleave within the process. Whole-tree
 * clearing runs in a ClearTask on an AsyncTask worker, and starting a new clear cancels the
 * previous task.
 */
package com.dorrorel.sc.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.dorrorel.sc.MyApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCacheManager {

    private static final int BUFFER_SIZE = 1024;

    /**
     * The package name is read once, when this class is first loaded, so MyApplication.onCreate
     * must have run before that. For a package p, CACHE_DIR is /Android/data/p/cache/.
     */
    public static final String CACHE_ROOT = File.separator + "Android" + File.separator + "data" + File.separator
            + MyApplication.getPackageNameStr() + File.separator;

    public static final String CACHE_STORATE = "cache" + File.separator;

    public static final String CACHE_DIR = CACHE_ROOT + CACHE_STORATE;

    private static final Object mLock = new Object();
    private ClearTask mClearTask;

    private static FileCacheManager instance;

    public static FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    public String getSDCardPath() {
        return Environment.getExternalStorageDirectory().toString() + CACHE_DIR;
    }

    public void saveJsonData(String absolute_path, String json_data) {
        saveJsonData(null, absolute_path, json_data);
    }

    public void saveJsonData(String dir, String absolute_path, String json_data) {
        // An empty path or empty data saves nothing.
        if (TextUtils.isEmpty(absolute_path) || TextUtils.isEmpty(json_data)) {
            return;
        }
        // The file name is the MD5 of the path, so the same path always maps to the same file and
        // saving it again overwrites that file. For example, saveJsonData("list", url, json)
        // writes <cache root>/list/<MD5 of url>.
        String key = MD5Util.MD5(absolute_path);
        String parent_dir;
        String final_cache_path;
        if (TextUtils.isEmpty(dir)) {
            parent_dir = getCachePath();
            final_cache_path = parent_dir + key;
        } else {
            parent_dir = getCachePath() + dir + File.separator;
            final_cache_path = parent_dir + key;
        }
        synchronized (mLock) {
            // The parent directory is created if needed; if it still does not exist, nothing is
            // written.
            if (isCacheDirExists(parent_dir)) {
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(final_cache_path);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    // String.getBytes uses the platform default charset, the same one readJson
                    // decodes with.
                    bufferedOutputStream.write(json_data.getBytes());
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // a half-written copy is not left to be read back
                    new File(final_cache_path).delete();
                } finally {
                    try {
                        if (bufferedOutputStream != null) {
                            bufferedOutputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String readJson(String key) {
        return readJson(null, key);
    }

    /**
     * Builds the same path saveJsonData does, so func_type must match the dir used when the data
     * was saved.
     */
    public String readJson(String func_type, String key) {
        String final_cache_path;
        if (TextUtils.isEmpty(func_type)) {
            final_cache_path = getCachePath() + MD5Util.MD5(key);
        } else {
            final_cache_path = getCachePath() + func_type + File.separator + MD5Util.MD5(key);
        }
        File cache = new File(final_cache_path);
        String json = null;
        synchronized (mLock) {
            // a cache file that could not be read is removed
            boolean deleted = true;
            // A missing file, or a directory at that path, gives null and is left alone.
            if (cache.exists() && cache.isFile()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(cache);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // the bytes are decoded once at the end, so a character split between two
                    // reads stays whole
                    ByteArrayOutputStream builder = new ByteArrayOutputStream();
                    int len = 0;
                    while ((len = fileInputStream.read(buffer)) != -1) {
                        builder.write(buffer, 0, len);
                    }
                    json = builder.toString();
                    // Only a read that reached the end clears the flag, so after any IOException
                    // the finally block deletes the file.
                    deleted = false;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (deleted) {
                        cache.delete();
                    }
                }
                // json is null here only when the read failed, and in that case the file was
                // already deleted above.
                if (json == null) {
                    cache.delete();
                }
            }
        }
        return json;
    }

    /**
     * Creates the directory and any missing parents, then reports whether it exists now.
     */
    private boolean isCacheDirExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.exists();
    }

    public String getCachePath() {
        String path;
        // Chooses external storage only when its state is MEDIA_MOUNTED. The choice is made on
        // every call, so paths built while storage is mounted differ from those built after it is
        // removed.
        boolean canUseSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (canUseSDCard) {
            path = getSDCardPath();
        } else {
            path = getAppCachePath();
        }
        return path;
    }

    public String getAppCachePath() {
        return MyApplication.getCacheDirStr() + File.separator;
    }

    public boolean deleteCache(String key) {
        return deleteCache(null, key);
    }

    /**
     * Returns true when no file is there and false for a directory at that path; otherwise it
     * returns the result of deleting the file.
     */
    public boolean deleteCache(String func_type, String key) {
        String final_cache_path;
        if (!TextUtils.isEmpty(func_type)) {
            final_cache_path = getCachePath() + func_type + File.separator
                    + MD5Util.MD5(key);
        } else {
            final_cache_path = getCachePath() + MD5Util.MD5(key);
        }

        File cache = new File(final_cache_path);
        synchronized (mLock) {
            if (!cache.exists()) {
                return true;
            } else if (cache.isDirectory()) {
                return false;
            }
            return cache.delete();
        }
    }

    public void deleteDir(String dir) {
        delete(new File(dir));
    }

    public void clearCache() {
        clearCache(getCachePath());
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can run only once.
     */
    public void clearCache(String path, String... excludes) {
        mClearTask = getClearTask(path, excludes);
        mClearTask.execute();
    }

    /**
     * Deletes depth first, so each directory is empty before its own delete. Excludes match by
     * name only: an exclude of /a/b skips every file or folder named b anywhere under root. Any
     * folder that holds a skipped entry stays, because it is not empty.
     */
    private synchronized void delete(File root, String... excludes) {
        if (root == null) {
            return;
        }
        if (excludes != null && excludes.length != 0) {
            for (String exclude : excludes) {
                if (root.getName().equals(new File(exclude).getName())) {
                    return;
                }
            }
        }
        if (root.isDirectory()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File sub : files) {
                    delete(sub, excludes);
                }
            }
        }
        root.delete();
    }

    private ClearTask getClearTask(String path, String... excludes) {
        // A task that is not yet cancelled is cancelled, with interruption, before the new one
        // replaces it.
        if (mClearTask != null && !mClearTask.isCancelled()) {
            mClearTask.cancel(true);
        }
        mClearTask = new ClearTask(path, excludes);
        return mClearTask;
    }

    public class ClearTask extends AsyncTask<String, Void, Void> {

        String[] mExcludes;
        String mClearPath;

        public ClearTask(String path, String... excludes) {
            mClearPath = path;
            mExcludes = excludes;
        }

        @Override
        protected Void doInBackground(String... params) {
            // A null path, or one that contains the app cache path, deletes nothing. So
            // clearCache() with no arguments clears only when getCachePath chose external storage.
            if (mClearPath != null && !mClearPath.contains(getAppCachePath())) {
                FileCacheManager.this.delete(new File(mClearPath), mExcludes);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
