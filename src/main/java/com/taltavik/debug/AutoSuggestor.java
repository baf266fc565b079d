/*
 * Shows a popup of clickable word suggestions just below a text field and refreshes it on every
 * change to the field's text. The constructor builds a window owned by the given window, seeds
 * allString with the given words and then calls the subclass hook setAllWords. After that, each
 * document event runs showSuggestions, which clears the popup, passes the trimmed text to the
 * subclass's wordTyped and shows the window only if that hook added labels through addToPopUpList.
 */
package com.taltavik.debug;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Suggestion popup under a text field for the editor's find window. setAllWords fills allString
 * once; on every edit wordTyped gets the trimmed text and offers words through addToPopUpList.
 * Clicking a suggestion puts it in the field.
 */
public abstract class AutoSuggestor {
    public JTextField textField;
    public JWindow popUpWindow;
    public JPanel suggestionsPanel;
    public Color popUpBackground;
    public Color textColor;
    public Color suggestionFocusedColor;
    public ArrayList<String> allString = new ArrayList<>();

    /**
     * setAllWords runs from here, after the given words are already in allString, so the subclass
     * sees them.
     */
    public AutoSuggestor(JTextField textField, Window mainWindow, List<String> words, Color popUpBackground, Color textColor, Color suggestionFocusedColor, float opacity) {
        this.textField = textField;
        this.popUpBackground = popUpBackground;
        this.textColor = textColor;
        this.suggestionFocusedColor = suggestionFocusedColor;

        suggestionsPanel = new JPanel();
        suggestionsPanel.setLayout(new BoxLayout(suggestionsPanel, BoxLayout.Y_AXIS));
        suggestionsPanel.setBackground(popUpBackground);
        popUpWindow = new JWindow(mainWindow);
        popUpWindow.getContentPane().add(suggestionsPanel);
        // Opacity is applied only when the default screen supports translucent windows, since
        // Window.setOpacity throws otherwise; without that support the popup stays fully opaque.
        if (GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT))
            popUpWindow.setOpacity(opacity);

        // A null word list leaves allString empty rather than failing.
        if (words != null) allString.addAll(words);
        setAllWords();

        // Insert, remove and attribute changes all lead to the same full refresh, so a subclass
        // only has to handle the current text.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showSuggestions();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showSuggestions();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showSuggestions();
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    void showSuggestions() {
        // Hiding and emptying the panel first means labels from the previous text never survive
        // into the next list.
        popUpWindow.setVisible(false);
        suggestionsPanel.removeAll();
        // Surrounding spaces are dropped, so "  ab " is offered as "ab"; blank or whitespace-only
        // text returns with the popup hidden.
        String typedWord = textField.getText().trim();
        if (typedWord.isEmpty()) return;

        wordTyped(typedWord);
        // wordTyped's return value is ignored here; only whether it added any label decides if the
        // popup appears.
        if (suggestionsPanel.getComponentCount() == 0) return;

        popUpWindow.pack();
        // getLocationOnScreen needs the field to be showing; the popup's top-left goes just under
        // it, e.g. a field at (100, 200) with height 25 puts the popup at (100, 225).
        Point location = textField.getLocationOnScreen();
        popUpWindow.setLocation(location.x, location.y + textField.getHeight());
        popUpWindow.setVisible(true);
    }

    /**
     * Each label is opaque so the popup background colour fills it; hovering swaps its text colour
     * and moving away restores it.
     */
    void addToPopUpList(final String word) {
        final JLabel label = new JLabel(word);
        label.setOpaque(true);
        label.setBackground(popUpBackground);
        label.setForeground(textColor);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                label.setForeground(suggestionFocusedColor);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                label.setForeground(textColor);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // setText fires the document listener, which may show the popup again for the new
                // text, so hiding it must come after this call.
                textField.setText(word);
                popUpWindow.setVisible(false);
                textField.requestFocusInWindow();
            }
        });
        suggestionsPanel.add(label);
    }

    /**
     * Subclasses decide which words match and call addToPopUpList for each; the boolean they
     * return is not read by this class.
     */
    abstract boolean wordTyped(String typedWord);

    abstract void setAllWords();
}
