/*
 * Holds the tuning values used for handover decisions, namely the measurement counts, quality
 * bounds, jitter, packet loss, alpha and two on/off switches kept as strings. writeXml appends one
 * child element per setting, each with a "value" attribute. readXml is called once for each
 * element and fills the matching field by its tag name. The same values are exposed through
 * IHandoverConfig both directly and through a LocalHandoverConfigStub binder. That binder locks on
 * this instance around each call.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import com.jalreto.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class HandoverConfig extends ElementWalker implements IHandoverConfig
{
    /**
     * Shared by writeXml and readXml; a tag renamed in only one place would stop values from
     * surviving a write followed by a read.
     */
    private static final String TAG_MEASURE_FREQUENCY = "MeasureFrequency";
    private static final String TAG_MEASURE_COUNT = "MeasureCount";
    private static final String TAG_ENOUGH_QUALITY = "EnoughQuality";
    private static final String TAG_INSUFFICIENT_QUALITY = "InsufficientQuality";
    private static final String TAG_JITTER = "Jitter";
    private static final String TAG_PACKET_LOSS = "PacketLoss";
    private static final String TAG_ALPHA = "Alpha";
    private static final String TAG_AUTO_HANDOVER = "auto_handover";
    private static final String TAG_SERVER_RECOMMEND_HANDOVER = "server_recommend_handover";
    private static final String TAG_VALUE = "value";
    
    private int measureFrequency;
    private int measureCount;
    private double enoughQuality;
    private double insufficientQuality;
    private double jitter;
    private double packetLoss;
    /**
     * Not read or written by the XML methods; they are only copied by the copy constructor and
     * printed by toString.
     */
    private int weakWifiThreshold;
    private int strongWifiThreshold;
    /**
     * Kept as raw text. isAutoHandover and isServerRecommendHandover interpret the two strings by
     * different rules.
     */
    private String autoHandover;
    private double alpha;
    private String serverRecommendHandover;

    /**
     * Each instance, including each copy, builds its own stub that holds this instance; asBinder
     * hands it out.
     */
    private final HandoverDataStub binder = new LocalHandoverConfigStub(this);
    
    public HandoverConfig() 
    {
        super();
    }
    
    /**
     * Copies every value field but not the binder; the field initializer gives the copy a new stub
     * bound to the copy.
     */
    public HandoverConfig(HandoverConfig node)
    {
        this.measureFrequency = node.measureFrequency;
        this.measureCount = node.measureCount;
        this.enoughQuality = node.enoughQuality;
        this.insufficientQuality = node.insufficientQuality;
        this.jitter = node.jitter;
        this.packetLoss = node.packetLoss;
        this.weakWifiThreshold = node.weakWifiThreshold;
        this.strongWifiThreshold = node.strongWifiThreshold;
        this.autoHandover = node.autoHandover;
        this.alpha = node.alpha;
        this.serverRecommendHandover = node.serverRecommendHandover;
    }
    
    private void setMeasureFrequency( int value )
    {
        this.measureFrequency = value;
    }
    
    private void setMeasureCount( int value )
    {
        this.measureCount = value;
    }
    
    private int getMeasureFrequency()
    {
        return this.measureFrequency;
    }
    
    private int getMeasureCount()
    {
        return this.measureCount;
    }
    
    @Override
    public final void resetToDefaults()
    {
        // Only jitter and packetLoss are reset; all other fields keep their current values.
        this.jitter = 20.045;
        this.packetLoss = 20.045;
    }

    @Override
    public final void setEnoughQuality(double value) {
        this.enoughQuality = value;
    }

    @Override
    public final void setAutoHandover(String value) {
        this.autoHandover = value;
    }

    /**
     * Appends nine elements in a fixed order. Measure frequency and count are written from the
     * fields, and the rest through their getters. The two switches are written as the booleans
     * their getters return, not as the stored text.
     */
    @Override
    public final void writeXml(Document document, Element element)
    {
        Element el = document.createElement(TAG_MEASURE_FREQUENCY);
        el.setAttribute(TAG_VALUE, String.valueOf(this.measureFrequency));
        element.appendChild(el);
        el = document.createElement(TAG_MEASURE_COUNT);
        el.setAttribute(TAG_VALUE, String.valueOf(this.measureCount));
        element.appendChild(el);
        el = document.createElement(TAG_ENOUGH_QUALITY);
        el.setAttribute(TAG_VALUE, String.valueOf(this.getEnoughQuality()));
        element.appendChild(el);
        el = document.createElement(TAG_INSUFFICIENT_QUALITY);
        el.setAttribute(TAG_VALUE, String.valueOf(this.getInsufficientQuality()));
        element.appendChild(el);
        el = document.createElement(TAG_JITTER);
        el.setAttribute(TAG_VALUE, String.valueOf(this.getJitter()));
        element.appendChild(el);
        el = document.createElement(TAG_PACKET_LOSS);
        el.setAttribute(TAG_VALUE, String.valueOf(this.getPacketLoss()));
        element.appendChild(el);
        el = document.createElement(TAG_AUTO_HANDOVER);
        // For example, a stored "FALSE" is written as "false", while a null autoHandover is
        // written as "true", because isAutoHandover treats anything but "false" as on.
        el.setAttribute(TAG_VALUE, Boolean.toString(this.isAutoHandover()));
        element.appendChild(el);
        el = document.createElement(TAG_ALPHA);
        el.setAttribute(TAG_VALUE, String.valueOf(this.getAlpha()));
        element.appendChild(el);
        el = document.createElement(TAG_SERVER_RECOMMEND_HANDOVER);
        el.setAttribute(TAG_VALUE, Boolean.toString(this.isServerRecommendHandover()));
        element.appendChild(el);
    }

    /**
     * Handles a single element. The exact tag name picks the field, and a name that matches no tag
     * is ignored. A non-numeric value makes parseInt or parseDouble throw NumberFormatException,
     * and the field keeps its old value.
     */
    @Override
    public final void readXml(Element element)
    {   
        if (element.getNodeName().equals(TAG_MEASURE_FREQUENCY)) 
        {
            this.measureFrequency = Integer.parseInt(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_MEASURE_COUNT)) 
        {
            this.measureCount = Integer.parseInt(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_ENOUGH_QUALITY))
        {
            this.enoughQuality = Double.parseDouble(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_INSUFFICIENT_QUALITY))
        {
            this.insufficientQuality = Double.parseDouble(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_JITTER))
        {
            this.jitter = Double.parseDouble(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_PACKET_LOSS))
        {
            this.packetLoss = Double.parseDouble(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_AUTO_HANDOVER))
        {
            // Stored as text without any check; it is interpreted only when isAutoHandover reads
            // it.
            this.autoHandover = element.getAttribute(TAG_VALUE);
        }
        else if (element.getNodeName().equals(TAG_ALPHA))
        {
            this.alpha = Double.parseDouble(element.getAttribute(TAG_VALUE));
        }
        else if (element.getNodeName().equals(TAG_SERVER_RECOMMEND_HANDOVER))
        {
            this.serverRecommendHandover = element.getAttribute(TAG_VALUE);
        }
    }
    
    @Override
    public final IBinder asBinder()
    {
        // Returns the locking stub rather than this object, so callers that go through the binder
        // are serialized on this instance.
        return this.binder;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final void setInsufficientQuality(double value) {
        this.insufficientQuality = value;
    }

    @Override
    public final void setServerRecommendHandover(String value) {
        this.serverRecommendHandover = value;
    }

    @Override
    public final double getEnoughQuality() {
        return this.enoughQuality;
    }

    @Override
    public final void setJitter(double value) {
        this.jitter = value;
    }

    @Override
    public final double getInsufficientQuality() {
        return this.insufficientQuality;
    }

    @Override
    public final void setPacketLoss(double value) {
        this.packetLoss = value;
    }

    @Override
    public final double getJitter() {
        return this.jitter;
    }

    @Override
    public final void setAlpha(double value) {
        this.alpha = value;
    }

    @Override
    public final double getPacketLoss() {
        return this.packetLoss;
    }

    // Auto handover is on unless explicitly set to "false"
    @Override
    public final boolean isAutoHandover() {
        // For example, "FALSE" turns it off, while null, "" or "no" leave it on.
        return !"false".equalsIgnoreCase(this.autoHandover);
    }

    @Override
    public final boolean isServerRecommendHandover() {
        // Interpreted by StringUtils.toBoolean, not by the "false" check that isAutoHandover uses.
        return StringUtils.toBoolean(this.serverRecommendHandover);
    }

    @Override
    public final double getAlpha() {
        return this.alpha;
    }

    @Override
    public final String toString()
    {
        // Also prints the two Wi-Fi thresholds, which writeXml does not write.
        return "Handover:\n"
             + " => MeasureFrequency: " + measureFrequency + "\n"
             + " => MeasureCount: " + measureCount + "\n"
             + " => EnoughQuality: " + enoughQuality + "\n"
             + " => InsufficientQuality: " + insufficientQuality + "\n"
             + " => Jitter: " + jitter + "\n"
             + " => PacketLoss: " + packetLoss + "\n"
             + " => WeakWifiThreshold: " + weakWifiThreshold + "\n"
             + " => StrongWifiTreshold: " + strongWifiThreshold + "\n"
             + " => AutoHandover: " + autoHandover + "\n"
             + " => Aplha: " + alpha + "\n"
             + " => ServerRecommendHandover: " + serverRecommendHandover;
    }
}
