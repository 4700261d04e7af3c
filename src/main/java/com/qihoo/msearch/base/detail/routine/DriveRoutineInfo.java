package com.qihoo.msearch.base.detail.routine;

/**
 * 驾车路线信息
 */
public class DriveRoutineInfo extends BaseRoutineInfo {
}
