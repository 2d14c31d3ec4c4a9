/*
 * Gives a HandoverConfig a binder-facing implementation of IHandoverConfig that forwards each call
 * to the owning config. Every call is made while holding the monitor of that config, so calls
 * arriving through the binder do not interleave with each other or with other code that locks on
 * the same object.
 */
package com.jalreto.callsettings;

final class LocalHandoverConfigStub extends HandoverDataStub
{
    /**
     * The config that all calls are forwarded to; it is also the lock object.
     */
    final HandoverConfig owner;
    
    LocalHandoverConfigStub(HandoverConfig config)
    {
        super();

        owner = config;
    }

    @Override
    public final void setEnoughQuality(double value) {
        // Locks on the owner rather than on this stub. HandoverConfig's own setters are not
        // synchronized, so direct callers bypass this lock unless they take it themselves.
        synchronized ( owner )
        {
            owner.setEnoughQuality( value );
        }
    }

    @Override
    public final void setAutoHandover(String value) {
        synchronized ( owner )
        {
            owner.setAutoHandover( value );
        }
    }

    @Override
    public final void setInsufficientQuality(double value) {
        synchronized ( owner )
        {
            owner.setInsufficientQuality( value );
        }
    }

    @Override
    public final void setServerRecommendHandover(String value) {
        synchronized ( owner )
        {
            owner.setServerRecommendHandover( value);
        }
    }

    @Override
    public final double getEnoughQuality() {
        synchronized ( owner )
        {
            // The read happens under the lock, so it sees the value from the last setter that ran
            // through the stub.
            return this.owner.getEnoughQuality();
        }
    }

    @Override
    public final void setJitter(double value) {
        synchronized ( owner )
        {
            owner.setJitter( value );
        }
    }

    @Override
    public final double getInsufficientQuality() {
        synchronized ( owner )
        {
            return this.owner.getInsufficientQuality();
        }
    }

    @Override
    public final void setPacketLoss(double value) {
        synchronized ( owner )
        {
            owner.setPacketLoss( value );
        }
    }

    @Override
    public final double getJitter() {
        synchronized ( owner )
        {
            return this.owner.getJitter();
        }
    }

    @Override
    public final void setAlpha(double value) {
        synchronized ( owner )
        {
            owner.setAlpha( value );
        }
    }

    @Override
    public final double getPacketLoss() {
        synchronized ( owner )
        {
            return this.owner.getPacketLoss();
        }
    }

    @Override
    public final boolean isAutoHandover() {
        synchronized ( owner )
        {
            // The boolean is computed from the stored string while the lock is held.
            return this.owner.isAutoHandover();
        }
    }

    @Override
    public final boolean isServerRecommendHandover() {
        synchronized ( owner )
        {
            return this.owner.isServerRecommendHandover();
        }
    }

    @Override
    public final double getAlpha() {
        synchronized ( owner )
        {
            return this.owner.getAlpha();
        }
    }
}
