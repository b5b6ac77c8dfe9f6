/*
 * Simulates an explorer that only prints what it selects and expands. main wraps the command-line
 * arguments in a StructuredSelection and calls selectNode and then expandNode on that same
 * selection through the interface. Neither method changes any state; both read only the fixed
 * child map that the constructor fills.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.wst.rdb.core.internal.ui.explorer.services.IExplorerInteractionService;

/**
 * Example caller: an explorer over a small tree of named nodes (a connection, its databases,
 * their schemas) that implements IExplorerInteractionService and is called with a selection of
 * the node names given on the command line.
 */
public class ExplorerExample implements IExplorerInteractionService {

    /**
     * Maps a node name to the names of its direct children; leaf names such as orders have no
     * entry.
     */
    private final Map<String, List<String>> children = new LinkedHashMap<String, List<String>>();

    public ExplorerExample() {
        children.put("connection", Arrays.asList("sales", "hr"));
        children.put("sales", Arrays.asList("orders", "customers"));
        children.put("hr", Arrays.asList("staff"));
    }

    public void selectNode(ISelection selection) {
        // With no command-line arguments the selection is empty, so this branch prints and returns
        // before the cast.
        if (selection.isEmpty()) {
            System.out.println("Nothing is selected.");
            return;
        }
        System.out.println("Selected: " + ((IStructuredSelection) selection).toList());
    }

    public void expandNode(ISelection selection) {
        if (selection.isEmpty()) {
            System.out.println("Nothing is selected to expand.");
            return;
        }
        for (Object node : ((IStructuredSelection) selection).toList()) {
            // Names without an entry, like orders or an unknown argument, print an empty list
            // rather than null, so running with args sales orders prints [orders, customers] and
            // then [].
            List<String> nodeChildren = children.getOrDefault(node, Collections.<String>emptyList());
            System.out.println("Expanded " + node + ": " + nodeChildren);
        }
    }

    public static void main(String[] args) {
        IExplorerInteractionService service = new ExplorerExample();
        ISelection selection = new StructuredSelection(args);
        service.selectNode(selection);
        service.expandNode(selection);
    }
}
