/**
 * Holds one claim: an id, an object identifier, a property name, its value as text, a weight and a
 * timestamp string. All of them are set once by the constructor, with no setters, and are read
 * through protected getters visible to the package and to subclasses.
 */
public class SourceClaim {
	private int id;
	private String objectIdentifier;
	private String propertyName;
	private String propertyValueString;
	private String timeStamp = null;
	private double weight = 1.0;

	protected SourceClaim(int id, String objectIdentifier, String propertyName, String propertyValueString,
			double claimWeight, String timeStamp) {
		this.id = id;
		this.objectIdentifier = objectIdentifier;
		this.propertyName = propertyName;
		this.propertyValueString = propertyValueString;
		this.weight = claimWeight;

		this.timeStamp = timeStamp;
	}

	protected int getId() {
		return id;
	}

	protected String getObjectIdentifier() {
		return objectIdentifier;
	}

	protected String getPropertyName() {
		return propertyName;
	}

	protected String getTimeStamp() {
		return timeStamp;
	}

	protected String getPropertyValueString() {
		return propertyValueString;
	}

	protected double getWeight() {
		return weight;
	}

}
