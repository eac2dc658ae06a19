package cn.bralaro.views.materialdesign.dialog;

/**
 * The dialog button handed to SingleButtonCallback; only the negative button reports through it.
 */
public enum DialogAction {
    NEGATIVE
}
