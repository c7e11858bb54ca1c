package com.torbedor.iReader.cache.glide;

/**
 * 加载监听器
 *
 * @param <T> 资源类型
 */
public interface GlideLoadListener<T> {
    /**
     * 图片加载完成的回调
     *
     * @param response 返回的实际对象
     * @param url      图片的url
     * @param cached   是否是从缓存中读取的
     */
    void onResponse(T response, String url, boolean cached);

    /**
     * 加载失败的回调
     *
     * @param e   返回的错误
     * @param url 图片的url
     */
    void onError(Exception e, String url);
}
