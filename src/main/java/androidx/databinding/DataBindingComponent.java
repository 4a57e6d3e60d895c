package androidx.databinding;

/**
 * The component interface that the data-binding generator normally writes. The app has no binding
 * adapters, so it declares nothing; the runtime's ViewDataBinding and DataBindingUtil name it.
 */
public interface DataBindingComponent {
}
