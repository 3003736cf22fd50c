package com.solmeza.mfqq;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String mfqq="getui.permission.GetuiService.com.ztx.mfqq";
  }
}
