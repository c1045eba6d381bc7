/*
 * Lists the result codes returned by the ISDK setup and event calls. Valid stands apart from codes
 * that each name a specific input or state problem, grouped by call family in the comments. The
 * enum has no fields or methods, so callers compare constants directly or switch over them.
 */
package com.pelvario.android.sdk;

public enum PelvarioResponse {
	/**
	 * Constant order fixes ordinal(). Inserting a constant shifts the ordinal of every later one,
	 * which matters to any code that stores or compares ordinals.
	 */
	Valid, 
	NegativeInteger,
	
	// Element adding
	EmptyElement,
	NonUniqueElementId,
	InvalidElementId,
	InvalidElementPosition,
	InvalidElementSize,
	InvalidElementCategory,
	InvalidElementSubcategory,
	InvalidElementType,
	InvalidElementSubType,
	InvalidElementDimension,

	// Sound adding
	EmptySound,
	NonUniqueSoundId,
	EmptySoundsList,
	InvalidSoundCategory, 
	InvalidSoundSubcategory,
	
	// Animation adding
	EmptyAnimation,
	AnimationNoElementRelated,
	AnimationNoSoundRelated,
	InvalidAnimationPosition,
	UnstartedAnimation,
	InvalidAnimationType,
	
	// Target adding
	TargetNoElementRelated,
	SelfReferencedTarget,
	EmptyTarget,
	
	// Evaluate adding
	EmptyEvaluate,
	EvaluateNoElementRelated,
	
	// Tapping events
	TapNoElementRelated,
	TapNoSoundRelated,
	InvalidTapPosition,

	//Dragging events
	DraggingNoElementRelated,
	DraggingNoSoundRelated,
	InvalidDraggingPosition,
	InvalidMaxPosition,
	UnstartedDragging,
	
	// Start playing
	GameplayNotCreated,

	//Dynamic field
	EmptyField,
	InvalidCategory,
	InvalidSubcategory,
	InvalidType,

	//Game System
	JSONError,
	EmptyArray,
	InvalidOutput,

	UnmatchedArrayDimensions,
	InvalidSubcontentUUID,
	InvalidUUID,
	InvalidPlayer,

	// Modules     
	GamePlayAlreadyOpen,
	ContentUuidNotSet,

	// SDK v2
	NullObject,
	NonUniqueId,
	InvalidId,
	InvalidSize,
	InvalidElement,
	NoRelatedElement,
	RawdataNotInitialized,
	/**
	 * ContentUuidNotSet and ContentUUIDNotSet are distinct constants, so a switch must list both
	 * to handle either one.
	 */
	ContentUUIDNotSet}
