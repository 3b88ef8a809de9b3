/*
 * A final class with no members: it carries no data and cannot be subclassed.
 */
package com.syvafen.filecleaner.mvp.model;

public final class EmptyModelHolder {
}
