package com.cloud.addressbook.im.bean;

/**
 * 文件服务器分配的文件 id 与上传地址
 */
public class FileIdBean {
    /**
     * Only getters; both values arrive as assigned by the file server.
     */
    private String fid;
    private String publicUrl;

    public String getFid() {
        return fid;
    }

    public String getPublicUrl() {
        return publicUrl;
    }
}
