package com.solmeza.mfqq.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务：按个推的接入方式在独立进程（:pushservice）中运行SDK的推送服务，无需重写任何方法
 */
public class DemoPushService extends PushService {
}
