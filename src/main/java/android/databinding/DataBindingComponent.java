package android.databinding;

/**
 * Written by hand in place of the one the data binding compiler generates. The app's bindings use
 * only static binding adapters, so the component provides nothing.
 */
public interface DataBindingComponent {
}
