/*
 * Callback contract with two no-argument hooks: one for accepting, one for cancelling.
 */
package qs.welbenex.libs.fragment;

public interface ConfirmDialogListener{
	
	public void onOK();
	
	public void onCancel();
}
