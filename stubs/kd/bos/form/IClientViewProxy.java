package kd.bos.form;

/**
 * 平台替身：发给客户端的指令。
 */
public interface IClientViewProxy {

    void addAction(String action, Object params);
}
