package com.br.pl.permission

/**
 * 监听权限的获取情况返回
 */
interface OnPermissionResultListener {
    /**
     * 获取权限结果
     * @param isGranted 是否已经获取所有权限(所有权限都拿到时，该值才为true)
     */
    fun onPermissionGranted(isGranted: Boolean)
}
