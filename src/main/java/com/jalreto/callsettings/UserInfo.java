/*
 * Holds four free-text user fields and saves each as its own element with a value attribute,
 * reading them back one element per readXml call. resetToDefaults fills in a placeholder name and
 * email. release makes sure the name is not left null or blank.
 */
package com.jalreto.callsettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class UserInfo extends ElementWalker {
	private String name;
	private String email;
	private String location;
	private String comments;

	// ---- XML tags
	private final String  nameTag = "Name"; // STRING
	private final String  emailTag = "Email"; // STRING
	private final String  locationTag = "Location"; // STRING
	private final String  commentsTag = "Comments"; // STRING
	
	public UserInfo() {
		// Initialise the text fields to their default values
		name = "";
		email = "";
		location = "";
		comments = "";
	}
	
	/**
	 * Copies the four string references; nothing else is held.
	 */
	public UserInfo(final UserInfo userInforBkUp){
		name = userInforBkUp.name;
		email = userInforBkUp.email;
		location = userInforBkUp.location;
		comments = userInforBkUp.comments;
		
	}
	
	private void setName(String name){
        this.name = name;
    }

    private void setEmail (String email){
        this.email = email;
    }

    private void setLocation(String location){
        this.location = location;
    }    
    
    private void setComments(String comments){
        this.comments = comments;
    }
                       
    private String getName(){       
        return this.name;
    }
    

    private String getEmail(){
        return this.email;
    }
    
    private String getLocation(){
        return this.location;
    }
    
    private String getComments(){
        return this.comments;
    }

	/**
	 * Only name and email get placeholders; location and comments keep whatever they held.
	 */
	@Override
	public void resetToDefaults() {
		// Default user information
		this.name = "My Name";
		this.email = "your_email@mydomain.com";
	}
	
	@Override
	public void writeXml(Document doc, Element root) {
		// Writes the fields as stored; writeXml does not replace a blank name, only release does.
		Element element = doc.createElement(nameTag);
		element.setAttribute("value", name);
		root.appendChild(element);

		element = doc.createElement(emailTag);
		element.setAttribute("value", email);
		root.appendChild(element);
		
		element = doc.createElement(locationTag);
		element.setAttribute("value", location);
		root.appendChild(element);
		
		element = doc.createElement(commentsTag);
		element.setAttribute("value", comments);
		root.appendChild(element);
		
	}

	@Override
	public void readXml(Element element) {
		
		// Unknown tags are ignored. A missing value attribute reads as an empty string, so the
		// name can be blank until release runs.
		if (element.getNodeName().equals(nameTag)) {
			this.setName(element.getAttribute("value"));
		}else if (element.getNodeName().equals(emailTag)) {
			this.setEmail(element.getAttribute("value"));
		}else if (element.getNodeName().equals(locationTag)){
			this.setLocation(element.getAttribute("value"));
		}else if (element.getNodeName().equals(commentsTag)){
			this.setComments(element.getAttribute("value"));
		}
			
	}
	
	
	/**
	 * For example, a name of three spaces trims to length 0 and becomes "My Name". A null name is
	 * caught by the first test before trim is reached.
	 */
	@Override
	public void release() {
		//make sure the user name is neither null nor blank
		if((this.name == null) || (this.name.trim().length() == 0)){
			this.name = "My Name";
		}
	}
	
	/**
	 * Lists the four fields in the same order as the XML elements, with no newline after the
	 * comments.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserInfo:\n");	
		sb.append(" => ");
		sb.append("Name");
		sb.append(": ");
		sb.append(name);
		sb.append("\n");
		sb.append(" => ");
		sb.append("Email");
		sb.append(": ");
		sb.append(email);
		sb.append("\n");
		sb.append(" => ");
		sb.append("Location");
		sb.append(": ");
		sb.append(location);
		sb.append("\n");
		sb.append(" => ");
		sb.append("Comments");
		sb.append(": ");
		sb.append(comments);
		return sb.toString();
	}

}
