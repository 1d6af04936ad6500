package androidx.databinding;

/**
 * What the data-binding compiler would generate for this app: it has no binding adapters that
 * need a component, so the interface stays empty.
 */
public interface DataBindingComponent {
}
