package calralia.layout;

import calralia.core.overlay.SpringEngine;
import calralia.core.overlay.SpringModel;
import calralia.event.Event;
import calralia.event.Listener;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;
import calralia.network.interaction.InteractionEvent;

/** 
 * Apply spring layout
 */
public class SpringLayouter implements ILayouter {

    private SpringModel model;
    /**
     * Package-private and reachable from the drag listener below.
     */
    SpringEngine engine;

    /**
     * Constructs the spring layouter
     * @param network network
     */
    public SpringLayouter(Network network) {
        this.model = new SpringModel(network);
        this.engine = new SpringEngine(this.model);
        // Every event from the interaction dispatcher is cast to InteractionEvent, so any other
        // event type there throws ClassCastException. An "element.moving" event starts the engine,
        // so the layout reacts to dragging.
        network.getInteractionDispatcher().addListener(new Listener() {
            @Override
            public final void onEvent(Event event) {
                InteractionEvent interactionEvent = (InteractionEvent) event;
                // restart the animation while an element is being dragged
                if ("element.moving".equals(interactionEvent.kind)) {
                    engine.start();
                }

            }
        });
    }

    /**
     * Reset the layout state of the network
     */
    public void resetNetwork() {
        this.model.reset();
    }

    /** 
     * Set gap
     */
    public void setGap(float gap) {
        this.engine.setGap(gap);
    }

    /**
     * Set elasticity
     */
    public void setElasticity(float elasticity) {
        this.engine.setElasticity(elasticity);
    }

    /** 
     * Apply one iteration immediately
     */
    @Override
    public void doLayout() {
        // The step runs before the update, so the update reflects the iteration just computed.
        this.engine.step();
        this.model.update();
    }

    /**
     * Apply iterator processing immediately or not
     * @param animated animate the layout
     */
    public void doLayout(boolean animated) {
        // When animated, control passes to the engine's start. Otherwise exactly one step and
        // update run synchronously.
        if (animated) {
            this.engine.start();
        } else {
            this.doLayout();
        }
    }

    /**	
     * Start animated layout
     */
    public void start() {
        this.engine.start();
    }

    /**
     * Stop animate
     */
    public void stop() {
        this.engine.stop();
    }

    /**
     * Set iterator interval
     * @param interval interval
     */
    public void setInterval(int interval) {
        this.engine.setInterval(interval);
    }

    /**
     * Set the mass of node
     * @param node node
     * @param mass mass
     */
    public void setMass(Node node, float mass) {
        // Per-node mass is stored in the model, while gap and global elasticity are set on the
        // engine.
        this.model.setMass(node, mass);
    }

    /**
     * Set link's elasticity
     * @param link link
     * @param elasticity elasticity
     */
    public void setElasticity(Link link, float elasticity) {
        // Elasticity for one link lives in the model and is separate from the engine-wide
        // setElasticity(float).
        this.model.setLinkElasticity(link, elasticity);
    }
}
