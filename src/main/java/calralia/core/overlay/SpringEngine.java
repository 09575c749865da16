package calralia.core.overlay;

/**
 * Spring layout on a SpringModel. Nodes closer than the gap push each other apart; each link pulls
 * (or pushes) its two nodes toward the gap, by the elasticity times the link's own. A move is shared
 * between the two nodes by their masses: the lighter one moves more.
 */
public class SpringEngine {

    /** Share of the missing distance that repulsion makes up in one step. */
    private static final float REPULSION = 0.5f;
    /** A step in which no node moves farther than this ends an animated run. */
    private static final float SETTLED = 0.1f;

    private final SpringModel model;
    private float gap = 100;
    private float elasticity = 0.5f;
    private int interval = 40;
    /** The animation now running, null when stopped. */
    private Runnable runner;

    public SpringEngine(SpringModel model) {
        this.model = model;
    }

    /** The distance nodes keep from each other and links pull toward. */
    public void setGap(float gap) {
        this.gap = gap;
    }

    /** Share of a link's deviation from the gap made up in one step (1 makes it up at once). */
    public void setElasticity(float elasticity) {
        this.elasticity = elasticity;
    }

    /** Time between animated steps in ms. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * One iteration on the model's positions, from the nodes' current locations. The model's
     * update() writes them back.
     */
    public void step() {
        move();
    }

    /** Runs step and update every interval ms on the UI thread until stop() or the layout settles. Harmless while running. */
    public void start() {
        if (runner != null) {
            return;
        }
        runner = new Runnable() {
            @Override
            public void run() {
                if (runner != this) {
                    return;
                }
                float moved = move();
                model.update();
                if (moved < SETTLED) {
                    runner = null;
                } else {
                    model.network.callLater(this, interval);
                }
            }
        };
        model.network.callLater(runner, interval);
    }

    public void stop() {
        runner = null;
    }

    /** Returns the farthest distance a node moved. */
    private float move() {
        model.read();
        float[] x = model.x;
        float[] y = model.y;
        float moved = 0;
        for (int i = 0; i < x.length; i++) {
            for (int j = i + 1; j < x.length; j++) {
                float d = distance(i, j);
                if (d < gap) {
                    moved = Math.max(moved, pull(i, j, d, REPULSION * (d - gap)));
                }
            }
        }
        for (int k = 0; k < model.from.length; k++) {
            int i = model.from[k];
            int j = model.to[k];
            float d = distance(i, j);
            moved = Math.max(moved, pull(i, j, d, elasticity * model.elasticity[k] * (d - gap)));
        }
        return moved;
    }

    private float distance(int i, int j) {
        return (float) Math.hypot(model.x[j] - model.x[i], model.y[j] - model.y[i]);
    }

    /**
     * Brings nodes i and j closer by c (apart when negative), the lighter moving more. Nodes on
     * the same spot part along x. Returns the farther move.
     */
    private float pull(int i, int j, float d, float c) {
        float ux = d > 0 ? (model.x[j] - model.x[i]) / d : 1;
        float uy = d > 0 ? (model.y[j] - model.y[i]) / d : 0;
        float mi = model.mass[i];
        float mj = model.mass[j];
        float si = c * mj / (mi + mj);
        float sj = c * mi / (mi + mj);
        model.x[i] += ux * si;
        model.y[i] += uy * si;
        model.x[j] -= ux * sj;
        model.y[j] -= uy * sj;
        return Math.max(Math.abs(si), Math.abs(sj));
    }
}
