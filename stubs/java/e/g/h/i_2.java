// Stand-in for the navigation library's component options, under the names the app uses: a is the component's
// name, b its id, e_4 its width and f its height in dp.
package e.g.h;

import e.g.h.t0.Param;
import e.g.h.t0.n;

public class i_2 {
    public Param<String> a = new Param<>(null);
    public Param<String> b = new Param<>(null);
    public n e_4 = new n(null);
    public n f = new n(null);
}
