/*
 * Orders message box folders by label, ignoring case, so the storage can sort its folder list. A
 * folder with no label sorts before any folder that has one.
 */
package com.selroria.core.messagebox.storage;

import com.selroria.core.messagebox.store.MessageBoxFolder;

import java.util.Comparator;

class BoxLabelComparator implements Comparator<MessageBoxFolder> {
    final DefaultMessageBoxStorage owner;

    BoxLabelComparator(DefaultMessageBoxStorage storage) {
        this.owner = storage;
    }

    /**
     * Two null labels count as equal. Example: the labels "drafts" and "Inbox" put "drafts" first,
     * because case is ignored and 'd' comes before 'i'.
     */
    public int compareLabels(MessageBoxFolder mb1, MessageBoxFolder mb2) {
        String label1 = mb1.getLabel();
        String label2 = mb2.getLabel();
        if (label1 == null && label2 == null) {
            return 0;
        }
        if (label1 == null && label2 != null) {
            return -1;
        }
        if (label1 != null && label2 == null) {
            return 1;
        }
        return label1.compareToIgnoreCase(label2);
    }

    public int compare(MessageBoxFolder mb1, MessageBoxFolder mb2) {
        return compareLabels(mb1, mb2);
    }
}
