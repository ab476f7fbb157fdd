/*
 * Maps three boolean resource names to their integer resource ids.
 */
package com.jalnelin.base.v1;

public final class R$bool {
    public static final int vtn_child_directed_treatment_app = 2131034138;
    public static final int vtn_enable_log = 2131034139;
    public static final int vtn_use_custom_font = 2131034179;
}
