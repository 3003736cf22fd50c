/*
 * Declares the two maps a request must supply so that MultipartHurlStack sends it as a multipart
 * body.
 */
package com.bellebex.ultimatefram.net;

import java.util.Map;

interface MultipartRequest {

    /**
     * 添加的普通文本参数，按照普通参数的方式上传
     */
    Map<String,String> getTextParams();

    /**
     * 添加的文件用于上传
     * 可传入文件路径或bitmap进行上传
     * 如果传入的是图片，则可以传递需要压缩的大小(KB)，传入-1则不压缩
     */
    Map<String, RequestFileParams.FileParams> getFileParams();
}
