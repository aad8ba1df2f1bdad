package androidx.databinding;

/**
 * Normally generated per app by the data binding compiler (not run in this build); empty when
 * there are no instance binding adapters.
 */
public interface DataBindingComponent {
}
