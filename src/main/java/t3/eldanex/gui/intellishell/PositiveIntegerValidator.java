package t3.eldanex.gui.intellishell;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Validator to ensure that a single value entered is an integer value whose value is greater than
 * zero.
 */
class PositiveIntegerValidator implements IInputValidator {
  final OutputLimitListener owner;

  PositiveIntegerValidator(OutputLimitListener owner) {
    this.owner = owner;

  }

  @Override
  public String isValid(String input) {
    try {
      int iVal = Integer.parseInt(input);
      // Zero and negatives parse fine but are rejected; a null return means the input is accepted.
      if (iVal <= 0) {
        return "Value should be greater than 0.";
      }

    } catch (NumberFormatException e) {
      return "Value should be a positive integer.";
    }

    return null;
  }
}
