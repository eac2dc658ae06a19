/*
 * Event with a join outcome, a wrong-password flag and a type code, all fixed at construction.
 */
package cn.bralaro.core.ap;

/**
 * post this event when wifi is joined.
 */
public class JoinApEvent {
    public static final int JOIN = 1;
    public static final int EXIT = 1 << 1;
    /**
     * Shift binds before |, so this is 2 | 1 = 3, distinct from JOIN (1) and EXIT (2).
     */
    public static final int JOIN_LIMIT = 1 << 1 | 1;
    private boolean success;
    private boolean wrongPassword;
    private int type;

    public JoinApEvent(boolean success, boolean wrongPassword, int type) {
        this.success = success;
        this.wrongPassword = wrongPassword;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isWrongPassword() {
        return wrongPassword;
    }
}
