/*
 * Holds one ReadDocResponse payload with no superclass; getData returns null until setData assigns
 * it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.doc.ReadDocResponse;

public class ReadDocResponseResp {
    private ReadDocResponse data;

    public ReadDocResponse getData() {
        return data;
    }

    public void setData(ReadDocResponse data) {
        this.data = data;
    }
}
