package com.dorrorel.sc.bean.basic;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 应用程序基本接口描述
 */
interface BasicSubstance<T> extends Serializable, Cloneable {

    /**
     * 数据源分析
     *
     * @param obj 数据源
     * @return 分析结果
     * @throws JSONException
     */
    T analyse(Object... obj) throws JSONException;

}
