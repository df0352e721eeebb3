package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.UserScopeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 平台替身：权限服务。管理员类型取 bos_user 的 admintype；
 * 子系统管理员（"20"）可管理本组织的用户，其他管理员可管理全部用户。
 */
public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId, String adminType) {
        return QueryServiceHelper.exists("bos_user",
            new QFilter[] {new QFilter("id", "=", userId), new QFilter("admintype", "=", adminType)});
    }

    public static UserScopeResult getAdminChargeUser(long userId) {
        DynamicObject admin = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return new UserScopeResult(!"20".equals(admin.getString("admintype")),
            Arrays.stream(BusinessDataServiceHelper.load("bos_user", "id", new QFilter[] {new QFilter("org", "=", admin.get("org"))}))
                .map(user -> user.getLong("id")).collect(Collectors.toList()));
    }
}
