package mx.com.taldelin.miscomicsmx;

/**
 * A fragment whose contents can be reloaded by its host, for instance after the local data changed.
 */
public interface UpdateableFragment {
    /**
     * Tests call this after writing a row straight to the database.
     */
    public void update();
}
