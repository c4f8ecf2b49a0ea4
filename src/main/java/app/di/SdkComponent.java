package app.di;

/**
 * The SDK's component; SdkComponentImpl builds it.
 */
public interface SdkComponent {
}
