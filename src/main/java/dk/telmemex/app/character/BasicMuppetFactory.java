/*
 * A concrete factory that adds nothing, so createMuppet still throws
 * UnsupportedOperationException.
 */
package dk.telmemex.app.character;

public class BasicMuppetFactory extends MuppetFactory {

    public BasicMuppetFactory() {
    }

}
