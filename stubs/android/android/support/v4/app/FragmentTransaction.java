/* Stand-in for the Android support library's FragmentTransaction (not served here): a batch of add/replace/remove steps run on commit. */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1, OP_REPLACE = 2, OP_REMOVE = 3;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.manager = manager;
        ops.add(new Op(OP_ADD, fragment, containerViewId, tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        fragment.manager = manager;
        ops.add(new Op(OP_REPLACE, fragment, containerViewId, null));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment, fragment.containerId, null));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        // The name is dropped here, while the library records it on the back stack entry.
        addToBackStack = true;
        return this;
    }

    /** Runs the steps on the main thread's next turn (or sooner, when the host moves state). */
    public int commit() {
        manager.enqueue(new Runnable() {
            @Override
            public void run() {
                manager.execute(FragmentTransaction.this);
            }
        });
        // Always -1 here, even for a transaction added to the back stack, for which the library
        // returns that entry's back stack index.
        return -1;
    }

    void commitNow() {
        manager.execute(this);
    }
}
