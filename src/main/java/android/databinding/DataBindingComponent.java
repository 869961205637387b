package android.databinding;

/**
 * What the data-binding build step would generate: the app has no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
