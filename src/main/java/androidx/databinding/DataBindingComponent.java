package androidx.databinding;

/**
 * The app's binding component: it has no binding adapters of instance form.
 */
public interface DataBindingComponent {
}
