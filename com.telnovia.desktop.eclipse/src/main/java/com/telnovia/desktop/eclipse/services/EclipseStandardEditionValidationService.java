/*
 * Ties validators and error icons to SWT controls. initValidation registers a validator and a
 * hidden error decoration for a control. doValidate runs that control's validator and shows or
 * hides the decoration with the resulting message. doValidateAll repeats this for every registered
 * control and gathers the failures. TestAccessor gives tests the two maps.
 */
package com.telnovia.desktop.eclipse.services;

import com.telnovia.desktop.core.utils.validators.BasicValidationInfo;
import com.telnovia.desktop.core.utils.validators.ValidationInfo;
import com.telnovia.desktop.core.utils.validators.ValidatorWithSupplierBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

public class EclipseStandardEditionValidationService {
    /**
     * Both maps are keyed by the same controls and are filled together by initValidation, so any
     * control that has a validator also has a decoration.
     */
    private Map<Control, ValidatorWithSupplierBase<?>> validators = new HashMap<>();
    private Map<Control, ControlDecoration> decorations = new HashMap<>();

    public void initValidation(Control control, ValidatorWithSupplierBase<?> validator) {
        this.validators.put(control, validator);

        ControlDecoration decoration = createDeocoration(control);
        // The icon stays hidden until a validation fails.
        decoration.hide();
        this.decorations.put(control, decoration);
    }

    private ControlDecoration createDeocoration(Control control) {
        // The icon sits at the control's top-left corner, with a 2-pixel gap between icon and
        // control.
        ControlDecoration decoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
        decoration.setMarginWidth(2);
        FieldDecoration errorDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        // If the registry has no standard error decoration, the decoration is created without an
        // image.
        if (errorDecoration != null) {
            decoration.setImage(errorDecoration.getImage());
        }

        return decoration;
    }

    public List<ValidationInfo> doValidateAll() {
        List<ValidationInfo> errors = new ArrayList<>();
        // HashMap order is unspecified, so the returned errors need not follow registration order.
        // Each check also updates that control's icon as a side effect.
        for (Control c : validators.keySet()) {
            ValidationInfo info = doValidate(c);
            if (!info.getIsValid()) {
                errors.add(info);
            }
        }
        return errors;
    }

    /**
     * A control that was never passed to initValidation, such as an optional field, is valid.
     */
    public ValidationInfo doValidate(Control control) {
        ValidatorWithSupplierBase<?> validator = validators.get(control);
        if (validator == null) {
            return new BasicValidationInfo(true);
        }
        // The supplier is called anew on every validation, so the result reflects the control's
        // current state.
        ValidationInfo info = validator.getValidationInfoSupplier().get();
        ControlDecoration decoration = decorations.get(control);
        // The message is set even when the result is valid, so the description always matches the
        // latest check.
        decoration.setDescriptionText(info.getMessage());
        if (!info.getIsValid()) {
            decoration.show();
        } else {
            decoration.hide();
        }
        return info;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * The getters return the live maps, not copies, so changes made through them affect the
     * service.
     */
    public class TestAccessor {

        private TestAccessor() {}

        public Map<Control, ValidatorWithSupplierBase<?>> getValidators() {
            return EclipseStandardEditionValidationService.this.validators;
        }

        public Map<Control, ControlDecoration> getDecorations() {
            return EclipseStandardEditionValidationService.this.decorations;
        }

        public ValidatorWithSupplierBase<?> getValidatorForControl(Control control) {
            return EclipseStandardEditionValidationService.this.validators.get(control);
        }

        public ControlDecoration getDecorationForControl(Control control) {
            return EclipseStandardEditionValidationService.this.decorations.get(control);
        }
    }
}
