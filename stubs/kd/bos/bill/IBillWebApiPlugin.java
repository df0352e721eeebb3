package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/**
 * 平台替身：WebAPI 插件接口，宿主把请求体交给 doCustomService 并返回其结果。
 */
public interface IBillWebApiPlugin {

    ApiResult doCustomService(Map<String, Object> params);
}
