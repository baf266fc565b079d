package com.taltavik.riextensions.ui.dialogbox;

/**
 * Source of translated dialog texts that a game may register in ExtensionManager.localizedText.
 */
public interface GetLocalizedText {
}
