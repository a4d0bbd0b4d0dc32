package com.lj.fjw.http;

public class Url {

    public static final String baseUrl = "http://api.example/";

    //视频上传接口
    public static final String uploadVideoUrl = "http://upload.example:8081/";
}
