// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served): the
// component handed to every binding. The project uses no instance binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
