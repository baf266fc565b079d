/*
 * Runs a sequence of enemy waves for one map object: the constructor reads its settings from map
 * attributes, falling back to a shared CSV config, and the static link methods attach Wave and
 * WaveManagerSpawnPoint objects to their owning manager by the "belongsTo" attribute. Activation
 * comes from a switch's "activation" state or a start timer. It sorts the waves by number and
 * starts the first one. After that, updateBody advances waveTimer and, each time it fires, moves
 * sequenceIndex and completedWaves on and starts the next wave. When the list runs out,
 * advanceWave loops, resets for another switch activation, or removes the manager and notifies its
 * switch.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WaveManager extends GameObject implements EntityLifecycleListener {
	public boolean isInView;

	/**
	 * Shared by every manager and loaded only once by loadConfigs; it supplies the defaults used
	 * by loadProperties.
	 */
	public static ConfigrationAttributes configs;

	/**
	 * Only blocks re-entrant calls while release2 is running, because it is cleared again at the
	 * end.
	 */
	public boolean isDisposed2 = false;
	public Timer waveTimer;

	public WaveManager(EntityMapInfo mapInfo)
	{
		// loadConfigs must run before loadProperties, because loadProperties reads configs for any
		// attribute the map omits.
		super(99998, mapInfo);
		loadConfigs();
		loadProperties(mapInfo.attributes);
		waves = new ArrayList<Wave>();
		spawnPoints = new ArrayList<WaveManagerSpawnPoint>();

		// The first timer always uses the lower bound of the interval; createTimer(-1) picks a
		// random value across the range.
		waveTimer = new Timer(Float.parseFloat(intervalParts[0]));

		waveCicle = 1;
		
		entityCreator = new EntityCreatorAlphaGuns2();

		// Skipping waves only works in sequence mode. For example, startWaveAt 3 sets both
		// counters to 2, so startCurrentWave picks waves.get(2), the third wave after sorting.
		if(startWaveAt > 1 && isSequence)
		{
			sequenceIndex = startWaveAt-1;
			completedWaves = sequenceIndex;
		}
	}

	public static void releaseConfigs() {
		if(configs != null ) configs.dispose();
		configs = null;
	}
	public static void unloadConfigs() {
		configs = null;
	}

	public final void loadProperties(DictionaryKeyValue<String, String> attr) {		
		
		// A value like "10-15" splits into two parts and "10" into one. createTimer uses the first
		// and last parts, so a single value gives a fixed interval.
		intervalParts = Utility.splitString((attr.containsKey("intervalBetweenTwoWaves") == true) ?attr.get("intervalBetweenTwoWaves") : configs.defaultInterval, "-");
		isLoop =  (attr.containsKey("isLoop") == true) ? Boolean.parseBoolean(attr.get("isLoop")) : configs.defaultIsLoop;
		isSequence = (attr.containsKey("isSequence") == true) ? Boolean.parseBoolean(attr.get("isSequence")) : configs.defaultIsSequence;		
		// The map key is spelled "isActivatedFormWaveSwitch", and that spelling must match what
		// the maps contain.
		isActivatedFromWaveSwitch = (attr.containsKey("isActivatedFormWaveSwitch") == true) ? Boolean.parseBoolean(attr.get("isActivatedFormWaveSwitch")) :
			configs.defaultIsActivatedFromWaveSwitch;

		startWaveAt = Integer.parseInt(attr.getOrDefault("startWaveAt", "1"));
	}
	public void resetAllWaves() {
		for (int i = 0; i < waves.size(); i++) {
			waves.get(i).resetWave();
		}
	}
	public static void loadConfigs() {
		if (configs != null)
			return;
		configs = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
	}

	/**
	 * Runs after all entities exist, because parents are looked up in PolygonMap.entities. Waves
	 * whose manager isn't found still get their delay and number parsed, but they stay unattached.
	 */
	public static void linkWaves(DictionaryKeyValue linkWaves) {
		Object[] keys = linkWaves.keys();
		for (int i = 0; i < keys.length; i++) {
			Wave obj = (Wave) linkWaves.get(keys[i]);
			WaveManager parent = (WaveManager) PolygonMap.entities.get(obj.mapInfo.attributes.get("belongsTo"));
			if(obj.mapInfo.attributes.get("delayForNextWave") != null)
			{
				obj.delayForNextWave = Float.parseFloat(obj.mapInfo.attributes.get("delayForNextWave"));
			}
			if(obj.mapInfo.attributes.get("waveNumber") != null)
			{
				obj.waveNumber = Integer.parseInt(obj.mapInfo.attributes.get("waveNumber"));				
			}
			if (parent != null)
				parent.addWave(obj, parent);
		}
	}
	
	/**
	 * @param t -1 to use the min-max interval, else time in seconds
	 */
	public Timer createTimer(float t) {
		// For "10-15" this returns a timer with a random length between 10 and 15. Any other value
		// is used as a fixed duration.
		if(t==-1)
			return new Timer(PlatformService.randomFloat(Float.parseFloat(intervalParts[0]), Float.parseFloat(intervalParts[intervalParts.length - 1])));
		else return new Timer(t);
	}

	public void setInterval(float seconds) {
		waveTimer = createTimer(seconds);
	}

	@Override	
	public boolean isVisibleIn(Rect r) {
		// Visibility follows activity, so an inactive manager counts as not visible.
		return isActive;
	}

	@Override
	public void updateBody() {
		if (isActive) {
			// Set by the "pauseAfterComplete" switch state: once that wave reports completion, the
			// manager goes inactive and its timer stops.
			if (pauseWave != null) {
				if (pauseWave.isWaveComplete()) {
					isActive = false;
					waveTimer.stop();
				}
			}

			// When the interval elapses, both counters step forward before advanceWave checks
			// whether the end of the list has been passed. A false result means a wave remains, so
			// it is started here.
			if (waveTimer.advance(skeletonSpeed)) {
				waveTimer.stop();				
				sequenceIndex++;
				completedWaves++;
				if (!advanceWave()) {
					startCurrentWave();
				}
			}		

		} else {
			// While inactive, only the start timer (set in readEntitiesToDraw) can activate the
			// manager without a switch.
			if(startTimer != null && startTimer.tick()){
				isActive = true;
				activateWaves();

			}

		}
	}
	public boolean advanceWave() {		
		// Past the last wave without looping: a manager driven by a wave switch resets itself to
		// wave 0 and waits to be activated again. Any other manager removes itself.
		if(!isLoop && sequenceIndex >= waves.size()) {
			if(!isActivatedFromWaveSwitch){
				deactivateWaves();
			}else{
				for (int i = 0; i < waves.size(); i++) {
					waves.get(i).resetWave();	
				}
				sequenceIndex = 0;
				completedWaves = 0;
				isActive = false;
			}
			return true;
		}else if(sequenceIndex >= waves.size()) {
			waveCicle++;
			sequenceIndex = 0;
			completedWaves = 0;
			for (int i = 0; i < waves.size(); i++) {
				waves.get(i).resetWave();	
			}
			startCurrentWave();
			return true;
		}
		
		// False tells updateBody that a wave is still left to start.
		return false;
	}

	
	/**
	 * Sort all waves by their wave number
	 */
	public final void sortWaves() {
		sortWavesByNumber(waves);
	}
	/**
	 * Bubble sorts the waves by their wave number.
	 * @param waves All waves in this wave-manager.
	 */
	public static void sortWavesByNumber(ArrayList<Wave> waves) {
		int n = waves.size();
		//Iterate through the array
		for(int i =0; i < n; i++) {
			//Check and swap the element
			for(int j =1; j< n-i;j++) {
				// Uses a strict comparison, so waves with equal numbers keep their relative order.
				// Each swap is done with remove/insert pairs on the list.
				if(waves.get(j-1).waveNumber > waves.get(j).waveNumber) {
					//Swap the elements
					Wave temp = waves.get(j-1);
					Wave temp2 = waves.get(j);
					waves.remove(j - 1);
					waves.insert(j - 1, temp2);
					waves.remove(j);
					waves.insert(j, temp);
				}
			}
		}
	}
	
	
	/**
	 * Sorts the waves, builds the index pool when the waves are not in sequence and starts the current wave.
	 */
	public final void activateWaves()
	{
		// Sorting must come before picking, because sequence mode indexes waves by position.
		sortWaves();

		if(!isSequence) {
			createWaveIndexPool();
		}

		startCurrentWave();
	}

	/**
	 * Starts the current wave; on the first cycle the wave is also added to the polygon map.
	 */
	public final void startCurrentWave() {

		Wave wave = null;

		// Sequence mode takes waves in sorted order by completedWaves. Otherwise the next index
		// comes from the pool built by createWaveIndexPool, as long as sequenceIndex is still
		// within the wave count.
		if(isSequence && completedWaves < waves.size())
			wave = waves.get(completedWaves);
		else  if(sequenceIndex < waves.size())
			wave = waves.get(waveIndexPool.getNext());
		else return;

		// Waves are added to the map only in the first cycle. Later cycles reuse the same objects
		// by resetting them and clearing the removed flag.
		if(waveCicle == 1){
			EntityMapInfo mapInfo = this.mapInfo;
			EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, mapInfo.name, mapInfo.attributes);
		}

		wave.resetEntity();
		wave.setRemoved(false);
		currentWave = wave;
		wave.startWave();
	}

	public final void createWaveIndexPool() {
		int size  = waves.size();
		// Holds the indices 0 to size-1, one for each wave at the time of the call; waves added
		// later are not included.
		Integer[] indices = new Integer[size];
		for(int i = 0;i<size; i++ ) {
			indices[i]=i;
		}

		waveIndexPool = new NumberPool<Integer>(indices);
	}
	
	@Override
	public void readEntitiesToDraw() {
		super.readEntitiesToDraw();
		// Only this one named manager starts itself, through a timer of 8 that updateBody ticks
		// while the manager is inactive.
		if(name.equals("Wave_Manager.018")) {
			startTimer = new Timer(8);
			startTimer.restart();
		}
	}

	@Override
	public boolean hasCollision() {
		return false;
	}

	@Override
	public boolean canInteractWith(GameObject obj) {
		return false;
	}

	@Override
	public void deallocate() {
	}

	@Override
	public void handleAnimationEvent(int index, float time, String name) {

	}

	@Override
	public boolean canRegisterInGrid() {
		return false;
	}

	@Override
	public void release2()
	{
		if (isDisposed2) return;
		isDisposed2 = true;
		if (waves != null)
		{
			for (int i = 0; i < waves.size(); i++)
			{
				if (waves.get(i) != null)
				{
					waves.get(i).release2();
				}
			}
			waves.clear();
		}
		waves = null;

		if (spawnPoints != null)
		{
			for (int i = 0; i < spawnPoints.size(); i++)
			{
				if (spawnPoints.get(i) != null)
				{
					spawnPoints.get(i).release2();
				}
			}
			spawnPoints.clear();
		}
		spawnPoints = null;

		entityCreator = null;

		waveIndexPool = null;

		if (currentWave != null)
		{
			currentWave.release2();
		}
		currentWave = null;


		// The waves and spawn points are released before the base class releases its own state.
		super.release2();
		isDisposed2 = false;
	}


	@Override
	public void drawBody(PolygonSpriteBatch g, Point position) {
	}
	
	@Override
	public void onTick() {
		
	}


	@Override
	public void updateLogic() {

	}
	

	@Override
	public void handleEvent(int eventType) {

	}


	@Override
	public void onActivated() {
	}

	public void deactivateWaves(){

		// Unlocks the camera that a "lockScreenAndPlayer" state may have locked, then notifies the
		// owning switch with event 604 before marking this manager removed.
		CameraController.unlockCamera();
		findSwitch();
		if(switchEntity != null)
			this.switchEntity.onChildAdded(604, this);
		setRemoved(true);

	}

	//Objects
	public Wave currentWave;
	public Entity switchEntity;
	public ArrayList<Wave> waves ;
	public ArrayList<WaveManagerSpawnPoint> spawnPoints;
	public NumberPool<Integer> waveIndexPool;
	/**
	 * The wave whose completion stops the manager, or null when no pause is pending.
	 */
	public Wave pauseWave;
	/**
	 * Interval in seconds between two waves, read from the map attribute "intervalBetweenTwoWaves".
	 * A range can be given as min-max, like this 10-15.
	 */
	public String[] intervalParts;
	public boolean isActive;
	public boolean isLoop;
	public Timer startTimer;
	public boolean isSequence;
	public boolean isActivatedFromWaveSwitch;
	public int startWaveAt;
	/**
	 * Starts at 1 and goes up once per loop; startCurrentWave checks it to decide whether to add
	 * the wave to the map.
	 */
	public int waveCicle;

	public EntityCreatorAlphaGuns2 entityCreator;

	public void findSwitch() {
		
		// The manager's own "belongsTo" attribute names the switch entity that owns it.
		String name = this.mapInfo.attributes.get("belongsTo");
		
		switchEntity =  PolygonMap.entities.get(name);
		if(switchEntity == null )
			Debug.v("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! "+name);
	}
	
	public int counter =0;
	
	/**
	 * Counts wave-timer firings and is compared with the wave count to detect the end of a pass.
	 */
	public int sequenceIndex;
	/**
	 * In sequence mode this is the index of the wave to start. It is reset to 0 together with
	 * sequenceIndex.
	 */
	public int completedWaves;



	@Override
	public void onSwitchFloat(Switch_v2 switchEntity, String stateName, float stateValue) {
				if (stateName.equalsIgnoreCase("activation")) {

					// Activation only happens while inactive, so repeated 1 values don't restart
					// the waves. A 0 value always deactivates.
					if (stateValue == 1 && !isActive) {
						Debug.v("Activate WaveManager: " + this);
						isActive = true;
						activateWaves();
					}
					//User has toggled the status of this game object to in-active.
					//Hence all waves should be reset.
					else if (stateValue == 0) {
						deactivateWaves();
					}
				}
				if (stateName.equalsIgnoreCase("pause")) {
					if (stateValue == 1) {
						Debug.v("Pause WaveManager: " + this);
						isActive = false;
						// A stopped wave timer means a wave is still in progress, so that wave's
						// state is reset.
						if (currentWave != null && !this.waveTimer.isRunning()) {
							currentWave.resetAllWaves();
						}
					}
				}
				if (stateName.equalsIgnoreCase("pauseAfterComplete")) {
					if (stateValue == 1) {
						if (currentWave != null) {
							this.pauseWave = currentWave;
						}
					}
				}
				if (stateName.equalsIgnoreCase("resume")) {
					if (stateValue == 1) {
						// A pending pauseAfterComplete is cancelled, and the current wave restarts
						// from the current index.
						if (this.pauseWave != null)
						{
							Debug.v("Resume WaveManager: " + this);
							isActive = true;
							this.pauseWave = null;
							startCurrentWave();
						} else {
							Debug.v("Resume WaveManager: " + this);
							isActive = true;
							// With a wave in progress, only its timer restarts. Otherwise
							// activateWaves sorts the waves again, rebuilds the index pool and
							// starts a wave.
							if (currentWave != null && !this.waveTimer.isRunning()) {
								currentWave.startWaveTimer();
							} else {
								activateWaves();
							}
						}
					}
				}
				if (stateName.equalsIgnoreCase("lockScreenAndPlayer")) {
					if (stateValue == 1) {
						CameraController.lockCamera();
						ViewGameplay.inputLocked = true;
					} else if (stateValue == 0) {
						CameraController.unlockCamera();
						ViewGameplay.inputLocked = false;

					}

				}
				if(stateName.equalsIgnoreCase("scale")){
					setScaleAll(stateValue);
				}
				if(stateName.equalsIgnoreCase("rotation")){
					this.rotation = stateValue;
				}
	}

	public void pauseWaves() {

		this.isActive = false ;
		if(currentWave != null) {
			currentWave.resetAllWaves();
		}

	}
	@Override
	public boolean isInsideRect(Rect rect) {
		// Always reports itself in view, so the manager is never culled by the view rectangle.
		isInView = true;
		return true;
	}
	public void startWaveTimer(){
		waveTimer.restart();
	}
	public void addWave(Wave wave, WaveManager parent){
		wave.waveManager = parent;
		waves.add(wave);

	}
	public void addSpawnPoint(WaveManagerSpawnPoint spawnPoint) {
		spawnPoints.add(spawnPoint);
	}

	/**
	 * "belongsTo" may list several comma-separated names. Each name is looked up both as a manager
	 * in PolygonMap.entities and as a wave in PolygonMap.waves, so one point can serve several
	 * owners.
	 */
	public static void linkSpawnPoints(DictionaryKeyValue linkSpawnPoints) {
		Object[] keys = linkSpawnPoints.keys();
		for (int i = 0; i < keys.length; i++) {
			WaveManagerSpawnPoint obj = (WaveManagerSpawnPoint) linkSpawnPoints.get(keys[i]);

			String belongsTo = obj.mapInfo.attributes.get("belongsTo");
			String[] elements = Utility.splitString(belongsTo, ",");

			for (int j = 0; j < elements.length; j++) {
				Entity parent = PolygonMap.entities.get(elements[j]);
				if(parent instanceof WaveManager){
					WaveManager waveManager = (WaveManager) parent;
					if (waveManager != null)
						waveManager.addSpawnPoint(obj);
				}

				Entity parent1 = PolygonMap.waves.get(elements[j]);
				if(parent1 instanceof Wave){
					Wave wave = (Wave) parent1;
					if(wave != null)
						wave.addSpawnPoint(obj);
				}
			}
		}
	}





	@Override
	public void onEntityCreated(Entity e) {
		
	}

	@Override
	public void onEntityRemoved(Entity e) {
		
	}

	public class onPauseCompleteListener{
	}
	
	

}
