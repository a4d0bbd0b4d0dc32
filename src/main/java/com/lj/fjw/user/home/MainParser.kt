package com.lj.fjw.user.home

import com.lj.fjw.http.ResponseParser

// 首页数据 MainRE 解析器
class MainParser : ResponseParser<MainRE>()
