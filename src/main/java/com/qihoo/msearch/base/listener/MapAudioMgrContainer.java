/*
 * Lets a component expose the map audio manager it holds.
 */
package com.qihoo.msearch.base.listener;

import com.qihoo.msearch.base.utils.MapAudioManager;

public interface MapAudioMgrContainer {

     /**
      * 获取当前的音频容器
      *
      * @return 返回音频管理器
      */
     MapAudioManager getMapAudioManager();
}
