package com.lj.fjw.http;

import rxhttp.wrapper.annotation.DefaultDomain;
import rxhttp.wrapper.annotation.Domain;

/**
 * The backend's addresses. The system properties fjw.baseUrl and fjw.uploadVideoUrl point them
 * elsewhere (e.g. at the backend stand-in on this machine).
 */
public class Url {

    /**
     * Both addresses are read once, when this class loads, so the system properties must be set
     * before Url is first used.
     */
    @DefaultDomain
    public static final String baseUrl = System.getProperty("fjw.baseUrl", "http://api.example/");

    //视频上传接口
    @Domain(name = "uploadvideo")
    public static final String uploadVideoUrl = System.getProperty("fjw.uploadVideoUrl", "http://upload.example:8081/");
}
