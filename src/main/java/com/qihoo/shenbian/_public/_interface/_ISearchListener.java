package com.qihoo.shenbian._public._interface;

/***
 *
 * 搜索回调监听器
 */
public interface _ISearchListener
{
    /***
     *
     * 触发搜索回调
     *
     * @param query
     */
    void onSearch(String query);

    /***
     *
     * 触发类别搜索回调
     *
     * @param key
     * @param type
     */
    void onSearch(String key, @SuppressWarnings("unused") String type);

    /***
     *
     * 触发查询回调
     *
     * @param query
     */
    void onQuery(String query);

    /***
     *
     * 触发回退回调
     *
     */
    void onBack();

}
