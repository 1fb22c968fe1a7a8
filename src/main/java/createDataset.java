/*
 * Command-line entry point that turns option values into a synthetic dataset run. It declares one
 * option per setting, parses the arguments with BasicParser and reads each value back by its flag.
 * It range-checks the coverage and maps each model name to an enum constant. Everything is then
 * passed to a SyntheticDatasetCreatorControlingSourcesTrueValues, whose createDataset call does
 * the generation. Parse errors, absent options and fractional counts are caught at the end and
 * reported on standard output instead of ending the program with a stack trace.
 */
import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class createDataset {
	/**
	 * Each constant is the flag key used both to create its option and to read its value back
	 * later, so renaming one flag here changes both ends together.
	 */
	private static final String numSources = "src";
	private static final String numObjects = "obj";
	private static final String numProperties = "prop";
	private static final String controlDistinctValues = "ctrlV";
	private static final String numDistinctValues = "v";
	private static final String controlCoverage = "ctrlC";
	private static final String coverage = "cov";
	private static final String outputFolder = "f";
	private static final String controlSourcesTruth = "ctrlT";
	private static final String percentageTrueValuePerSource = "t";
	private static final String similarity = "s";
	
	@SuppressWarnings("unchecked")
	public static void main(String[] args){
		// OptionBuilder keeps its settings in static state, and each create() call builds an
		// option from that state and then resets it. Every group of with/has calls must therefore
		// be followed by its own create() before the next group starts.
		Options options = new Options();
		OptionBuilder.withArgName("NumOfSources");
		OptionBuilder.hasArg();
		// With Number as the type, getParsedOptionValue returns a parsed Number rather than the
		// raw string, which the casts after parsing rely on.
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "Number of sources in the dataset." );
		Option numSrcOption= OptionBuilder.create(numSources);
		
		OptionBuilder.withArgName("NumOfObjects");
		OptionBuilder.hasArg();
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "Number of Objects in the dataset." );
		Option numObjOption= OptionBuilder.create(numObjects);
		
		OptionBuilder.withArgName("NumOfProperties");
		OptionBuilder.hasArg();
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "Number of properties for each object." );
		Option numOfPropOption= OptionBuilder.create(numProperties);
		
		OptionBuilder.withArgName("ControlDistinctValueMethod");
		OptionBuilder.hasArg();
		OptionBuilder.withType(String.class); 
		OptionBuilder.withDescription( "The Way to control the number of distinct value for each dataItem.\n"
										+ "exp: for exponential.\n"
										+"8020: for 80-20 model,\n"
										+"uniform: for uniform.");
		// The names matched for this option after parsing are uniform, exp and 8020, compared
		// without regard to case.
		Option controlDistinctValueOption= OptionBuilder.create(controlDistinctValues);

		OptionBuilder.withArgName("NumDistinctValues");
		OptionBuilder.hasArg();
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "Number of distinct value."
				+ " Will be used as it is for the uniform model,"
				+ " will be used as the maximum for the exponential and the 80-20 models." );
		Option numDistinctValuesOption= OptionBuilder.create(numDistinctValues);

		OptionBuilder.withArgName("ControlCoverageMethod");
		OptionBuilder.hasArg();
		OptionBuilder.withType(String.class); 
		OptionBuilder.withDescription( "The way to control the sources coverage.\n"
											   +"exp: for exponential,\n"
											   +"uniform: for uniform.");
		Option controlCoverageMethodOption = OptionBuilder.create(controlCoverage);

		OptionBuilder.withArgName("UniformCoverage");
		OptionBuilder.hasArg();
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "value from 0 to 1, representing the needed percentage of the uniform coverage." );
		Option coverageOption = OptionBuilder.create(coverage);

		OptionBuilder.withArgName("fileName");
		OptionBuilder.hasArg();
		OptionBuilder.withType(String.class); 
		OptionBuilder.withDescription( "The output folder full path." );
		Option outputFolderOption = OptionBuilder.create(outputFolder);


		
		OptionBuilder.withArgName("controlSrcTruth");
		OptionBuilder.hasArg();
		OptionBuilder.withType(String.class); 
		OptionBuilder.withDescription( "The way to control the sources truth distribution."
											   +"r: for random,\n"
											   +"fp: for a Fully Pessimistic model,\n"
											   +"fo: for a Fully Optimistic model,\n"
											   +"80p: for 80-Pessimistic model,\n"
											   +"80o: for 80-Optimistic model, \n"
											   +"uniform: for Uniform model,\n"
											   +"exp: for Exponential model.");
		// The codes matched for this option after parsing are uniform, exp, r, fp, fo, 80p and
		// 80o, compared without regard to case.
		Option controlSrcTruthOption = OptionBuilder.create(controlSourcesTruth);
		
		OptionBuilder.withArgName("percentageUniformTrueValue");
		OptionBuilder.hasArg();
		OptionBuilder.withType(Number.class); 
		OptionBuilder.withDescription( "Value from zero to one, representing the percentage of true value used in the Uniform model" );
		Option percentageTrueValueOption = OptionBuilder.create(percentageTrueValuePerSource);
		
		OptionBuilder.withArgName("controlSimilarity");
		OptionBuilder.hasArg();
		OptionBuilder.withType(String.class); 
		OptionBuilder.withDescription( "The way to generate the distinct values for the same dataItem:"
									   +"sim: for highly similar values,"
									   +"'ndissSim: for hightly different values.");
		Option similarityOption = OptionBuilder.create(similarity);
		
		
		// No option is marked required, so parsing succeeds without any of them, and an absent one
		// only shows up as a null value when it is read below.
		options.addOption(controlSrcTruthOption);
		options.addOption(outputFolderOption);

		
		options.addOption(coverageOption);
		options.addOption(controlCoverageMethodOption);
		options.addOption(numDistinctValuesOption);
		options.addOption(controlDistinctValueOption);
		options.addOption(numOfPropOption);
		options.addOption(numObjOption);
		options.addOption(numSrcOption);
		options.addOption(percentageTrueValueOption);
		options.addOption(similarityOption);

		// BasicParser takes each token as given; an unknown flag or a flag with no value makes
		// parse throw a ParseException, which the first catch reports.
		CommandLineParser parser = new BasicParser();
		try{
			CommandLine cmd = parser.parse( options, args);		
			// The Number type makes commons-cli parse the value with NumberUtils, which returns a
			// Long for whole numbers, so a value like "5" unboxes here; a value with a decimal
			// point comes back as a Double and the cast throws ClassCastException, caught below.
			long numOfSources = (long) cmd.getParsedOptionValue(numSources);
			long numOfObjects = (long) cmd.getParsedOptionValue(numObjects);
			long numOfProperties = (long) cmd.getParsedOptionValue(numProperties);
			long numOfDistinctValues = (long) cmd.getParsedOptionValue(numDistinctValues);
			// a whole number such as "1" is parsed as a Long, so read it through Number
			double diCoverageUniformValue = ((Number) cmd.getParsedOptionValue(coverage)).doubleValue();
			// Both ends of the range are allowed, so 0 and 1 pass and 1.5 fails. The failure is
			// raised as a ParseException so it reaches the same handler as parser errors.
			if(diCoverageUniformValue >1 || diCoverageUniformValue <0){
				throw new ParseException("Out of range value for the coverage, shold be between zero and one.");
			}

			// The folder string is passed to the generator unchanged; if -f is absent it is null.
			String dataSetFolder = (String) cmd.getParsedOptionValue(outputFolder);
			String modelName;
			
			// If -s is absent, modelName is null and equalsIgnoreCase throws NullPointerException,
			// which is reported as missing arguments. The same holds for every model name read
			// this way below.
			modelName = (String) cmd.getParsedOptionValue(similarity);
			SyntheticDatasetCreator.valueSimilarity similarityID;
			if( modelName.equalsIgnoreCase("sim")){
				similarityID = SyntheticDatasetCreator.valueSimilarity.Similar;
			}else if(modelName.equalsIgnoreCase("dissSim")){
				similarityID = SyntheticDatasetCreator.valueSimilarity.DissSimilar;
			}else {
				throw new ParseException("Wrong control Similarity model.");
			}
			// The field delimiter is fixed at a comma and cannot be set from the command line.
			char delim=',';
			
			
			modelName = (String) cmd.getParsedOptionValue(controlCoverage);
			SyntheticDatasetCreator.CtrlDataItemCoverageDistribution dataItemCoverageMethodID;
			
			if( modelName.equalsIgnoreCase("uniform")){
				dataItemCoverageMethodID = SyntheticDatasetCreator.CtrlDataItemCoverageDistribution.Uniform;
			}else if(modelName.equalsIgnoreCase("exp")){
				dataItemCoverageMethodID = SyntheticDatasetCreator.CtrlDataItemCoverageDistribution.Exponential;
			}else {
				throw new ParseException("Wrong Control coverage model.");
			}
			// The value stays 0 unless the uniform truth model is chosen, because -t is only read
			// in that branch. With any other model, -t is ignored even if given.
			double trueValuePerSourcePercent = 0;
			modelName = (String) cmd.getParsedOptionValue(controlSourcesTruth);
			SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution controlSrcTrueValMethod;
			
			if( modelName.equalsIgnoreCase("uniform")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.Uniform;
				// With the uniform model and no -t, the Number cast yields null and the
				// doubleValue call throws NullPointerException.
				trueValuePerSourcePercent = ((Number) cmd.getParsedOptionValue(percentageTrueValuePerSource)).doubleValue();
				
			}else if(modelName.equalsIgnoreCase("exp")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.Exponential;

			}else if(modelName.equalsIgnoreCase("r")){
				// The code r selects NoControl, the unconstrained random distribution.
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.NoControl;
				
			}else if(modelName.equalsIgnoreCase("fp")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.FullyPessimistic;
				
			}else if(modelName.equalsIgnoreCase("fo")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.FullyOptimistic;
			}else if(modelName.equalsIgnoreCase("80p")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.Pessimistic80;
			}else if(modelName.equalsIgnoreCase("80o")){
				controlSrcTrueValMethod = SyntheticDatasetCreatorControlingSourcesTrueValues.CtrlSrcTruthDistribution.Optimistic80;
			}else {
				throw new ParseException("Wrong Control source truth model.");
			}

			modelName = (String) cmd.getParsedOptionValue(controlDistinctValues);
			SyntheticDatasetCreator.CtrlDistinctValueDistribution numOfDistinctValueMethod;
			
			if( modelName.equalsIgnoreCase("uniform")){
				numOfDistinctValueMethod = SyntheticDatasetCreator.CtrlDistinctValueDistribution.Uniform;
			}else if(modelName.equalsIgnoreCase("exp")){
				numOfDistinctValueMethod = SyntheticDatasetCreator.CtrlDistinctValueDistribution.Exponential;
			}else if(modelName.equalsIgnoreCase("8020")){
				numOfDistinctValueMethod = SyntheticDatasetCreator.CtrlDistinctValueDistribution.EightyTwenty;
			}else {
				throw new ParseException("Wrong Control distinct values model.");
			}
			// The counts are narrowed from long to int by plain casts, which keep only the low 32
			// bits. For example, 4294967297 becomes 1, and 2147483648 becomes -2147483648.
			SyntheticDatasetCreatorControlingSourcesTrueValues generator = 
				new SyntheticDatasetCreatorControlingSourcesTrueValues(
					(int)numOfSources,(int)numOfObjects, (int)numOfProperties, 
					numOfDistinctValueMethod, (int)numOfDistinctValues, dataItemCoverageMethodID, 
					diCoverageUniformValue, dataSetFolder, controlSrcTrueValMethod, 
					trueValuePerSourcePercent,similarityID,delim);
			
			// Failures thrown by the generator other than ParseException, NullPointerException or
			// ClassCastException propagate out of main.
			generator.createDataset();
		} catch( ParseException e ) {
			// The message carries the parser's own text or the range and model errors thrown
			// above.
			System.out.println("Unexpected exception:" + e.getMessage());
		}catch(NullPointerException e1){
			// This catch also receives any NullPointerException thrown inside the generator, which
			// would then be reported as missing arguments too.
			System.out.println("Missing arguments.");
		}catch(ClassCastException e2){
			// Reached when a count is given with a decimal point, such as 2.5, because the value
			// parses as a Double and the cast to long fails.
			System.out.println("Unexpected exception:Counts should be whole numbers.");
		}
	}
}
