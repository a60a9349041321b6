package cn.m4399.operate.account;

import cn.m4399.operate.ModelStore;
import cn.m4399.operate.provider.UserModel;

/** The stored login, from which the next start logs the user in again. */
class LocalCache {

    static void clear() {
        ModelStore.clear(UserModel.class);
    }
}
