/* Stand-in for the Android support library's FragmentManager (not served here): hosts fragments in container views, runs their lifecycle and keeps the back stack. */
package android.support.v4.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    int state = Fragment.INITIALIZING;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private boolean posted, executing;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        // A nested call simply returns false here, whereas the library's
        // executePendingTransactions throws IllegalStateException when it is entered while already
        // executing.
        if (executing) return false;
        boolean did = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
                did = true;
            }
        } finally {
            executing = false;
        }
        return did;
    }

    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popNow();
            }
        });
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        return popNow();
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).fragmentId == id) return added.get(i);
        }
        for (Fragment f : active) {
            if (f.fragmentId == id) return f;
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag.equals(added.get(i).tag)) return added.get(i);
        }
        for (Fragment f : active) {
            if (tag.equals(f.tag)) return f;
        }
        return null;
    }

    FragmentActivity host() {
        return parent != null ? parent.host : activity;
    }

    void enqueue(Runnable action) {
        pending.add(action);
        if (!posted) {
            posted = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    posted = false;
                    executePendingTransactions();
                }
            });
        }
    }

    void execute(FragmentTransaction t) {
        if (t.addToBackStack) backStack.add(t);
        for (FragmentTransaction.Op op : t.ops) {
            if (t.addToBackStack) op.fragment.backStackNesting++;
            switch (op.cmd) {
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment g : new ArrayList<>(added)) {
                        if (g.containerId == op.containerId && g != op.fragment) {
                            op.removed.add(g);
                            if (t.addToBackStack) g.backStackNesting++;
                            removeFragment(g);
                        }
                    }
                    addFragment(op.fragment, op.containerId, op.tag);
                    break;
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment, op.containerId, op.tag);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(op.fragment);
                    break;
            }
        }
    }

    private boolean popNow() {
        if (backStack.isEmpty()) return false;
        FragmentTransaction t = backStack.remove(backStack.size() - 1);
        for (int i = t.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.ops.get(i);
            op.fragment.backStackNesting--;
            if (op.cmd == FragmentTransaction.OP_REMOVE) {
                addFragment(op.fragment, op.fragment.containerId, null);
            } else {
                removeFragment(op.fragment);
                for (Fragment g : op.removed) {
                    g.backStackNesting--;
                    addFragment(g, g.containerId, null);
                }
            }
        }
        return true;
    }

    private void addFragment(Fragment f, int containerId, String tag) {
        if (added.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        f.manager = this;
        f.containerId = containerId;
        f.fragmentId = containerId;
        if (tag != null) f.tag = tag;
        f.added = true;
        added.add(f);
        if (!active.contains(f)) active.add(f);
        moveFragment(f, state);
    }

    private void removeFragment(Fragment f) {
        if (!added.remove(f)) return;
        f.added = false;
        moveFragment(f, f.backStackNesting > 0 ? Math.min(state, Fragment.CREATED) : Fragment.INITIALIZING);
    }

    /** Moves the host's state and every fragment along with it (a fragment kept only by the back stack stays created). */
    void dispatch(int newState) {
        executePendingTransactions();
        state = newState;
        for (Fragment f : new ArrayList<>(active)) {
            moveFragment(f, f.added ? newState : Math.min(newState, Fragment.CREATED));
        }
    }

    /** Tears down every fragment here (used when the parent fragment's view goes). */
    void destroyAll() {
        pending.clear();
        backStack.clear();
        state = Fragment.INITIALIZING;
        for (Fragment f : new ArrayList<>(active)) {
            added.remove(f);
            f.added = false;
            f.backStackNesting = 0;
            moveFragment(f, Fragment.INITIALIZING);
        }
    }

    private void moveFragment(Fragment f, int target) {
        while (f.state < target) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.host = host();
                    f.manager = this;
                    // This stub never calls onAttach before onCreate, nor onDetach after onDestroy
                    // further down, unlike the library.
                    f.onCreate(null);
                    f.state = Fragment.CREATED;
                    if (f.childManager != null) f.childManager.dispatch(Fragment.CREATED);
                    if (f.fromLayout) createView(f, null);
                    break;
                case Fragment.CREATED:
                    if (!f.fromLayout) {
                        ViewGroup container = null;
                        if (f.containerId != 0) {
                            container = findContainer(f.containerId);
                            if (container == null) {
                                throw new IllegalArgumentException("No view found for id 0x"
                                        + Integer.toHexString(f.containerId) + " for fragment " + f);
                            }
                        }
                        createView(f, container);
                    }
                    f.onActivityCreated(null);
                    f.state = Fragment.ACTIVITY_CREATED;
                    if (f.childManager != null) f.childManager.dispatch(Fragment.ACTIVITY_CREATED);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    f.state = Fragment.STARTED;
                    if (f.childManager != null) f.childManager.dispatch(Fragment.STARTED);
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    f.state = Fragment.RESUMED;
                    if (f.childManager != null) f.childManager.dispatch(Fragment.RESUMED);
                    break;
            }
        }
        while (f.state > target) {
            switch (f.state) {
                case Fragment.RESUMED:
                    if (f.childManager != null) f.childManager.dispatch(Fragment.STARTED);
                    f.onPause();
                    f.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    if (f.childManager != null) f.childManager.dispatch(Fragment.ACTIVITY_CREATED);
                    f.onStop();
                    f.state = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    if (f.childManager != null) f.childManager.destroyAll();
                    f.onDestroyView();
                    if (f.view != null && f.container != null) f.container.removeView(f.view);
                    f.view = null;
                    f.container = null;
                    f.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    if (f.childManager != null) f.childManager.destroyAll();
                    f.onDestroy();
                    f.state = Fragment.INITIALIZING;
                    f.childManager = null;
                    f.host = null;
                    active.remove(f);
                    break;
            }
        }
    }

    private void createView(Fragment f, ViewGroup container) {
        f.container = container;
        // The library calls onViewCreated right after onCreateView returns a view; this stub does
        // not.
        f.view = f.onCreateView(f.layoutInflater(), container, null);
        if (f.view != null && container != null) container.addView(f.view);
    }

    private ViewGroup findContainer(int id) {
        View v;
        if (parent != null) {
            v = parent.view != null ? parent.view.findViewById(id) : null;
        } else {
            v = activity.findViewById(id);
        }
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    /** Creates and registers the fragment a layout's <fragment> tag names and returns its view. */
    View inflateFragmentTag(View parentView, Context context, AttributeSet attrs) {
        String className = attrs.getAttributeValue(null, "class");
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.name, android.R.attr.id, android.R.attr.tag});
        if (className == null) className = a.getString(0);
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        int containerId = parentView != null ? parentView.getId() : 0;
        Fragment f;
        try {
            f = (Fragment) Class.forName(className, true, Fragment.class.getClassLoader()).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
        f.fromLayout = true;
        f.manager = this;
        f.containerId = containerId;
        f.fragmentId = id != View.NO_ID ? id : containerId;
        f.tag = tag;
        f.added = true;
        added.add(f);
        active.add(f);
        moveFragment(f, Math.max(state, Fragment.CREATED));
        if (f.view == null) throw new IllegalStateException("Fragment " + className + " did not create a view.");
        if (id != View.NO_ID) f.view.setId(id);
        return f.view;
    }
}
