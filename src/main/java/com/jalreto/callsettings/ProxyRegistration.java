package com.jalreto.callsettings;

import android.os.IBinder;

import com.jalreto.sip.uri.SipUri;
import com.jalreto.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds SIP registration settings: domain, outbound proxy, registrar, the register-on-start flag
 * and the suggested expiry.
 */
public final class ProxyRegistration extends ElementWalker implements DeviceSettings {
	private final ProxyRegistrationDataStub binder;
	
	/*
     * Domain or realm, with an optional port.
     */
    private SipUri domainUri;

    /**
     * Proxy to route traffic through.
     */
    private SipUri outboundProxyUri;
    
    /**
     * Whether the outbound proxy is used.
     */
    private boolean enabled;

    /**
     * Whether the registration should happen on
     * start.
     */
    private boolean active;

    /**
     * Suggested registration expiry duration
     */
    private int suggestedExpiry;

    /*
     * Registrar host and port.
     */
    private SipUri registrarUri;

    // ---- XML tags
    private final String domainTag = "Domain"; // STRING
    private final String outboundProxyTag = "OutboundProxy";
    private final String registerOnStartTag = "RegisterOnStart"; // BOOL
    private final String suggestedExpDurTag = "SuggestedExpDur"; // INT
    private final String registrarTag = "Registrar";
    
    
    /**
     * Defaults are an empty domain and registrar with port 0, an empty and disabled outbound
     * proxy, and registration on start switched on. Expiry starts at 0, which release() raises to
     * 300.
     */
    public ProxyRegistration(){
		binder = new ProxyRegistrationBinder(this);
		this.setDomain("");
		this.enabled = false;
		this.putInt("", 0);
		this.active = true; // registration on start is on by default
		this.suggestedExpiry = 0;
		this.setRegistrarUri("", 0);
	}
	
	/**
	 * Each SipUri is rebuilt through new SipUri(...) from the source. Flags and suggestedExpiry are copied
	 * by value.
	 */
	public ProxyRegistration(final ProxyRegistration proxyRegBckUp){
		binder = new ProxyRegistrationBinder(this);
		this.domainUri = new SipUri(proxyRegBckUp.domainUri);
		this.enabled = proxyRegBckUp.enabled;
		this.outboundProxyUri = new SipUri(proxyRegBckUp.outboundProxyUri);
		this.active = proxyRegBckUp.active;
		this.suggestedExpiry = proxyRegBckUp.suggestedExpiry;
		this.registrarUri = new SipUri(proxyRegBckUp.registrarUri);
	}
    
    private void setDomainUri(final SipUri domainUri){
	  	this.domainUri = new SipUri(domainUri);
    }
    
    private void setOutboundProxyUri(final SipUri outUri){
        this.outboundProxyUri = outUri;
    }

    private void setRegistrarUri(final String str, int port){
        this.registrarUri = new SipUri(str, port);
    }
    
    private void setRegistrarUri(final SipUri outUri){
        this.registrarUri = new SipUri(outUri);
    }
    
    private void setDomain(final String domain){
        this.domainUri = new SipUri(domain, 0);
    }

    private SipUri getOutboundProxyUri(){
        return this.outboundProxyUri;
    }

    private SipUri getRegistrarUri(){
        return this.registrarUri;
    }

    /**
     * Returns the registrar host, as the SIP settings keep it (the port is a setting of its own).
     */
    public String getRegistrar(){
        return this.registrarUri.getHost();
    }

    /** Returns the registrar port, for the SIP settings' port. */
    public int getRegistrarPort(){
        return this.registrarUri.getPort();
    }

	@Override
	public void resetToDefaults(){
		this.setDomain("");
	}

	@Override
	public void release() {
		//check if the domain attribute is empty
		if(getLabel().trim().length() == 0){
			// A blank or whitespace-only domain label is replaced by an empty domain with port 0.
			setDomain("");
		}
		
		//check if a proxy is used and the outbound proxy settings are incomplete
		if(isEnabled()){
			
			// This check runs only while the proxy is enabled. A whitespace-only host becomes ""
			// and the port is kept.
			if(outboundProxyUri.getHost().trim().length() == 0){
				putInt("", this.outboundProxyUri.getPort());
			}
			// Port 0 counts as unset and becomes 5060, the default SIP port. The host is kept.
			if(outboundProxyUri.getPort() == 0){
				// set outbound proxy port number to 5060
				putInt(outboundProxyUri.getHost(),  5060);
			}
		}
				
		//check whether the suggested registration duration
		//is at most 15, if so, set to a hard value
		if(getCount() <= 15){
			// Any value of 15 or less, including 0 and negatives, becomes 300. For example, 10
			// gives 300 and 16 is kept.
			suggestedExpiry = 300;
		}
		
	}
	
	@Override
	public void setLevel(int duration){
		this.suggestedExpiry = duration;
	}
	
	@Override
	public void setKey(String realm){
		this.domainUri = new SipUri(realm);
	}
	
	@Override
	public void putInt(String key, int port){
		this.outboundProxyUri = new SipUri(key , port);
	}
	
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}	

	@Override
	public void setEnabled(boolean shouldbeEnabled) {
		enabled = shouldbeEnabled;		
	}
	
	@Override
	public void setName(String name){
		this.registrarUri = new SipUri(name);
	}
	
	/**
	 * Returns "host", or "host:port" only when the port is greater than 0. For example, port 5061
	 * gives "host:5061" and port 0 gives "host".
	 */
	@Override
	public String getLabel(){
		String domain = this.domainUri.getHost();
		if (this.domainUri.getPort() > 0) {
			domain = domain + ":" + this.domainUri.getPort();
		}
		return domain;
	}
	
	
	@Override
	public void setActive(boolean onReg){
		this.active = onReg;
	}
	
	
	@Override
	public int getCount(){
		return this.suggestedExpiry;
	}
	
	
	@Override
	public boolean isActive(){
		return this.active;
	}

	

	
	@Override
	public IBinder asBinder() {
		return this.binder;
	}

	
	

	  @Override
	  public void writeXml(Document doc, Element root) {
	        Element element = doc.createElement(domainTag);
	        // The domain is written through getLabel, so any port is embedded in the text. readXml
	        // passes that whole text to setDomain with port 0.
	        element.setAttribute("value", getLabel());
	        root.appendChild(element);

	        element = doc.createElement(outboundProxyTag);
	        element.setAttribute("use", Boolean.toString(isEnabled()));
	        element.setAttribute("host", this.outboundProxyUri.getHost());
	        element.setAttribute("port", Integer.toString(this.outboundProxyUri.getPort()));
	        root.appendChild(element);

	        element = doc.createElement(registerOnStartTag);
	        element.setAttribute("value", Boolean.toString(isActive()));
	        root.appendChild(element);
	        
	        element = doc.createElement(suggestedExpDurTag);
	        element.setAttribute("value", Integer.toString(getCount()));
	        root.appendChild(element);
	        
	        element = doc.createElement(registrarTag);
	        element.setAttribute("host", this.registrarUri.getHost());
	        element.setAttribute("port", Integer.toString(this.registrarUri.getPort()));
	        root.appendChild(element);
	        
	    }

	  @Override
	  public void readXml(Element element) {
	        if (element.getNodeName().equals(domainTag)) {
	        	String domain = element.getAttribute("value");
	            this.setDomain(domain);
	        }else if (element.getNodeName().equals(outboundProxyTag)) {
	            // Ports are parsed with Integer.parseInt. Values outside the int range,
	            // non-numbers, or a missing attribute (an empty string) throw
	            // NumberFormatException, which is not caught here.
	            this.setEnabled(StringUtils.toBoolean(element.getAttribute("use")));
	            // Read the port
	            this.putInt(element.getAttribute("host"), 
	                            Integer.parseInt(element.getAttribute("port")));    
	        }else if (element.getNodeName().equals(registerOnStartTag)) {
	            this.active = StringUtils.toBoolean(element.getAttribute("value"));
	        }else if (element.getNodeName().equals(suggestedExpDurTag)) {
	        	// The expiry is parsed with Integer.parseInt, matching how writeXml stores it.
	            this.suggestedExpiry = Integer.parseInt(element.getAttribute("value"));
	        }else if (element.getNodeName().equals(registrarTag)) {
	        	//Ensure we read the port entry also.
	            this.setRegistrarUri(element.getAttribute("host"), 
	                            Integer.parseInt(element.getAttribute("port")));
	            
	        }
	    }
	  
	  /**
	   * The registrar is not printed, and the proxy URI is printed through its own toString.
	   */
	  public String toString() {
	        StringBuilder sb = new StringBuilder();
	        sb.append("ProxyRegistration:\n");

	        sb.append(" => ");
	        sb.append("DomainOrRealm");
	        sb.append(": ");
	        sb.append(this.getLabel());
	        sb.append("\n");

	        sb.append(" => ");
	        sb.append("UseProxy");
	        sb.append(": ");
	        sb.append(this.isEnabled());
	        sb.append(", ");
	        sb.append("URI");
	        sb.append(": ");
	        sb.append(this.outboundProxyUri);
	        sb.append("\n");

	        sb.append(" => ");
	        sb.append("SuggestedRegistrationExpDur");
	        sb.append(": ");
	        sb.append(this.getCount());
	        
	      
	        return sb.toString();
	    }

}
