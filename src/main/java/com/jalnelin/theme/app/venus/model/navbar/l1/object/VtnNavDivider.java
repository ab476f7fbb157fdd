package com.jalnelin.theme.app.venus.model.navbar.l1.object;

/**
 * The nav drawer's divider row, after a drop down and its sub menu items.
 */
public class VtnNavDivider {
}
