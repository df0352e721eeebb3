package kd.bos.permission.api;

import java.util.List;

/**
 * 平台替身：管理员可管理的用户范围，全部用户或一组用户。
 */
public class UserScopeResult {

    private final boolean allUser;
    private final List<Long> userIds;

    public UserScopeResult(boolean allUser, List<Long> userIds) {
        this.allUser = allUser;
        this.userIds = userIds;
    }

    public boolean isAllUser() {
        return allUser;
    }

    public List<Long> getUserIDs() {
        return userIds;
    }
}
