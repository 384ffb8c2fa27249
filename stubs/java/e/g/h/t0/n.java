// Stand-in for the navigation library's number option, under the name the app uses.
package e.g.h.t0;

public class n extends Param<Integer> {
    public n(Integer value) {
        super(value);
    }
}
