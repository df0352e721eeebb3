package kd.bos.servicehelper.user;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台替身：用户服务。组织下的用户即 bos_user 中 org 为该组织的用户；其余参数在替身中不起作用。
 */
public class UserServiceHelper {

    public static Set<Long> getAllUsersOfOrg(int orgType, List<Long> orgIds, boolean includeSub, boolean onlyEnable) {
        Set<Long> userIds = new LinkedHashSet<>();
        Arrays.stream(BusinessDataServiceHelper.load("bos_user", "id", new QFilter[] {new QFilter("org", "in", orgIds)}))
            .forEach(user -> userIds.add(user.getLong("id")));
        return userIds;
    }
}
