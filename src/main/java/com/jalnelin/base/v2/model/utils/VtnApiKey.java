package com.jalnelin.base.v2.model.utils;

/**
 * Common base of the API model classes (pages, widgets, cards, nodes). It holds nothing of its
 * own.
 */
public abstract class VtnApiKey {
}
