/*
 * Adapts a list of notification messages to a single-column, read-only Swing table whose cells
 * hold the message objects. The list lives in an AtomicReference so setAlertList can swap it
 * whole. getValueAt reads the reference once into a local, so the size check and the lookup use
 * the same list. Out-of-range cells return the default message instead of throwing.
 */
package com.telnovia.desktop.core.models.view;

import com.telnovia.desktop.core.models.messages.NotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

public final class NotificationMessageTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -2908746449533030712L;

    private AtomicReference<List<NotificationMessage>> alertListRef;

    public NotificationMessageTableModel(List<NotificationMessage> alertList) {
        // Must be created before setAlertList, which dereferences it.
        alertListRef = new AtomicReference<>(new ArrayList<>());
        setAlertList(alertList);
    }

    @Override
    public int getRowCount() {
        // the superclass constructor calls this before the reference is set
        return (alertListRef == null) ? 0 : alertListRef.get().size();
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || columnIndex < 0) {
            return NotificationMessage.getDefaultInstance();
        }
        List<NotificationMessage> alertListLocal = alertListRef.get();
        if (rowIndex < alertListLocal.size() && columnIndex < getColumnCount()) {
            return alertListLocal.get(rowIndex);
        } else {
            return NotificationMessage.getDefaultInstance();
        }

    }

    public void setAlertList(List<NotificationMessage> alertList) {
        // A null list becomes an empty one, so getRowCount never dereferences null; a non-null
        // list is kept itself, not copied.
        alertListRef.set((alertList == null) ? new ArrayList<>() : alertList);
        // A structure change, not only a data change, so listening tables rebuild their columns as
        // well as their rows.
        fireTableStructureChanged();
    }

    public List<NotificationMessage> getAlerts() {
        return alertListRef.get();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Reporting JLabel selects the renderer a JTable has registered for that class.
        return JLabel.class;
    }
}
