/*
 * Declares two operations, each given a JFace ISelection, for selecting or expanding nodes.
 */
package org.eclipse.wst.rdb.core.internal.ui.explorer.services;

import org.eclipse.jface.viewers.ISelection;

public interface IExplorerInteractionService {

    public void selectNode(ISelection selection);

    public void expandNode(ISelection selection);

}
